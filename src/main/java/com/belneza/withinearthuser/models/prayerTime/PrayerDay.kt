/*
 * Groups one formatted day label with that day's list of prayer times.
 */
package com.belneza.withinearthuser.models.prayerTime

data class PrayerDay(
    val formattedDay: String,
    val prayerTimes: ArrayList<PrayerTime>
)
