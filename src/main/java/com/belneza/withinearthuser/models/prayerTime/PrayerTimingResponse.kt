/*
 * Holds each timing as a nullable string, and a key missing from the JSON leaves its property
 * null. Gson's @SerializedName maps capitalised JSON keys to lower-case properties.
 */
package com.belneza.withinearthuser.models.prayerTime

import com.google.gson.annotations.SerializedName

/**
 * The unannotated properties keep their capitalised names, so Gson matches keys such as "Sunrise"
 * by the property name.
 */
data class PrayerTimingResponse(

    @SerializedName("Fajr") val fajr: String? = null,

    val Sunrise: String? = null,

    @SerializedName("Dhuhr") val dhuhr: String? = null,

    @SerializedName("Asr") val asr: String? = null,

    val Sunset: String? = null,

    @SerializedName("Maghrib") val maghrib: String? = null,

    @SerializedName("Isha") val isha: String? = null,

    val Midnight: String? = null,

    val Imsak: String? = null
)
