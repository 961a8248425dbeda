/*
 * Top-level response: a numeric code, status text and nested prayer data, any of which may be
 * null.
 */
package com.belneza.withinearthuser.models.prayerTime

data class PrayerTimeResponse(

    val code: Int? = null,

    val data: PrayerDataResponse? = null,

    val status: String? = null
)
