/*
 * Describes one hotel booking inside an itinerary as read from JSON through Gson, with each field
 * bound to its snake_case key by @SerializedName. Nothing here checks or computes values.
 */
package com.belneza.withinearthuser.models.itinerary

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, but cityImage and country_id have no default and are var, so Kotlin
 * code building this class must pass them and may later reassign them.
 */
data class HotelService (

	@SerializedName("pax_adult") val paxAdult : Int? = null,
	@SerializedName("check_out_date") val checkOutDate : String? = null,
	@SerializedName("room_count") val roomCount : Int? = null,
	@SerializedName("hotel_id") val hotelId : Int? = null,
	@SerializedName("pax_child") val paxChild : Int? = null,
	@SerializedName("id") val id : Int? = null,
	@SerializedName("cmf_no") val cmfNo : String? = null,
	@SerializedName("hotel_night") val hotelNight : Int? = null,
	@SerializedName("check_in_date") val checkInDate : String? = null,
	@SerializedName("check_in_time") val checkInTime : String? = null,
	@SerializedName("hotel_remark") val hotelRemark : String? = null,
	@SerializedName("c_image")
	var  cityImage : String?,
	@SerializedName("country_id")
	var  country_id : Int?
)
