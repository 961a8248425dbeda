/*
 * Holds one transfer or ticket service record as Gson reads it from JSON, with each property bound
 * to a snake_case key through its backing field. Every property is nullable and defaults to null,
 * so a key absent from the payload simply stays null. The vehicle_type key is parsed as a nested
 * DealData object, and the c_image key lands in cityImage.
 */
package com.belneza.withinearthuser.models.itinerary

import com.belneza.withinearthuser.models.deals.DealData
import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin emits a no-argument constructor, and
 * Gson can build the object through it. The Any? properties, such as price, costPrice, openTime
 * and deletedAt, take whatever JSON shape arrives. Gson turns a number into Double, an object into
 * a map and a string into String, so readers must check the type before using these values.
 */
data class TranferService(

	@field:SerializedName("service_text")
	val serviceText: Any? = null,

	@field:SerializedName("lunch")
	val lunch: Int? = null,

	@field:SerializedName("pickup_location_id")
	val pickupLocationId: Int? = null,

	@field:SerializedName("open_time")
	val openTime: Any? = null,

	@field:SerializedName("created_at")
	val createdAt: String? = null,

	@field:SerializedName("pickup_zone_id")
	val pickupZoneId: Int? = null,

	@field:SerializedName("is_ticket")
	val isTicket: Int? = null,

	@field:SerializedName("updated_at")
	val updatedAt: String? = null,

	@field:SerializedName("estimate_time")
	val estimateTime: Int? = null,

	@field:SerializedName("min_pax")
	val minPax: Int? = null,

	@field:SerializedName("price")
	val price: Any? = null,

	@field:SerializedName("drop_off_zone_id")
	val dropOffZoneId: Int? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("drop_off_location_id")
	val dropOffLocationId: Int? = null,

	@field:SerializedName("cost_price")
	val costPrice: Any? = null,

	@field:SerializedName("service_category")
	val serviceCategory: Int? = null,

	@field:SerializedName("close_time")
	val closeTime: Any? = null,

	@field:SerializedName("dinner")
	val dinner: Int? = null,

	@field:SerializedName("deleted_at")
	val deletedAt: Any? = null,

	@field:SerializedName("post_time")
	val postTime: Int? = null,

	@field:SerializedName("service_type")
	val serviceType: Int? = null,

	@field:SerializedName("vehicle_type_id")
	val vehicleTypeId: Int? = null,

	@field:SerializedName("ticket_type_id")
	val ticketTypeId: Int? = null,

	@field:SerializedName("html_details")
	val htmlDetails: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("name_ar")
	val nameAr: String? = null,

	@field:SerializedName("image")
	val image: String? = null,

	@field:SerializedName("c_image")
	val cityImage: String?=null,

	@field:SerializedName("translation")
	val translation: List<Any?>? = null,

	@field:SerializedName("transfer_type")
	val transferType: Int? = null,

	@field:SerializedName("breakfast")
	val breakfast: Int? = null,

	@field:SerializedName("pre_time")
	val preTime: Int? = null,

	@field:SerializedName("currency_id")
	val currencyId: Int? = null,

	@field:SerializedName("city_id")
	val cityId: Long? = null,

	@field:SerializedName("vehicle_type")
	val vehicle: DealData? = null

)
