/*
 * One prayer entry: its name, time text, notification id and time in milliseconds.
 */
package com.belneza.withinearthuser.models.prayerTime

data class PrayerTime(
    val name: String,
    val time: String,
    val notificationId: Int,
    val timeInMillis: Long
)
