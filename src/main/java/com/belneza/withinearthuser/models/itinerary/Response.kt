/*
 * Holds one itinerary entry parsed from JSON by Gson, with each property bound to the snake_case
 * key named in its SerializedName annotation.
 */
package com.belneza.withinearthuser.models.itinerary

import com.google.gson.annotations.SerializedName

/**
 * Only the two passenger counts lack defaults, so Kotlin generates no no-arg constructor, and Gson
 * then builds the object without running it: a missing key leaves 0 or null instead of the
 * declared default. Several property names, such as cityImage and pickUp, differ from their keys,
 * so renaming a property leaves parsing unchanged, but editing an annotation value does not.
 */
data class Response(
    @SerializedName("pax_adult")
    val paxAdult: Int,
    @SerializedName("last_name")
    val lastName: String?=null,
    @SerializedName("pax_child")
    val paxChild: Int,
    @SerializedName("pickup_time")
    val pickupTime: String? = null,
    @SerializedName("transfer_service_id")
    val transferServiceId: Int?=null,
    @SerializedName("id")
    val id: Long?=null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("client_remark")
    val clientRemark: String? = null,
    @SerializedName("ground_service_date")
    val groundServiceDate: String? = null,
    @SerializedName("ticket_pdf")
    val ticketPdf: String? = null,
    @SerializedName("time_offset")
    val timeOffset: String? = null,
    @SerializedName("city_id")
    val cityId: Int? = null,
    @SerializedName("country_id")
    val country_id: Int? = null,
    @SerializedName("service_duration")
    val serviceDuration: Int? = null,
    @SerializedName("c_image")
    val cityImage: String? = null,
    @SerializedName("pickup_zone_name")
    val pickUp: String? = null,
    @SerializedName("dropoff_zone_name")
    val dropOff: String? = null,


)
