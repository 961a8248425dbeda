/*
 * Pairs a response's date details with its prayer timings; either may be absent.
 */
package com.belneza.withinearthuser.models.prayerTime

data class PrayerDataResponse(

    val date: PrayerDateResponse? = null,

    val timings: PrayerTimingResponse? = null
)
