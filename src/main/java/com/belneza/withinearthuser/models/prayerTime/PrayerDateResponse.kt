/*
 * Holds the response date as readable text and a timestamp string, both nullable.
 */
package com.belneza.withinearthuser.models.prayerTime

data class PrayerDateResponse(

    val readable: String? = null,

    val timestamp: String? = null
)
