package com.belneza.withinearthuser.models.prayerTime

/**
 * Each timing is an optional String; any of them may be null.
 */
data class PrayerTimingResponse(

    val Fajr: String? = null,

    val Sunrise: String? = null,

    val Dhuhr: String? = null,

    val Asr: String? = null,

    val Sunset: String? = null,

    val Maghrib: String? = null,

    val Isha: String? = null,

    val Midnight: String? = null,

    val Imsak: String? = null
)
