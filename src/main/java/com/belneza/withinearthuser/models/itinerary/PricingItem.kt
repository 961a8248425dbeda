/*
 * Describes one pricing entry of an activity as parsed by Gson, carrying nested Currency and
 * Vehicle objects next to their numeric ids.
 */
package com.belneza.withinearthuser.models.itinerary

import com.belneza.withinearthuser.models.deals.Currency
import com.belneza.withinearthuser.models.deals.Vehicle
import com.google.gson.annotations.SerializedName

/**
 * isSharing is typed Any?, so it holds whatever JSON type arrives; price stays text and must be
 * parsed before any arithmetic.
 */
data class PricingItem (

	@SerializedName("min_pax") val minPax : Int? = null,
	@SerializedName("price") val price : String? = null,
	@SerializedName("max_pax") val maxPax : Int? = null,
	@SerializedName("today_activity_id") val todayActivityId : Int? = null,
	@SerializedName("is_sharing") val isSharing : Any? = null,
	@SerializedName("currency") val currency : Currency? = null,
	@SerializedName("id") val id : Int? = null,
	@SerializedName("vehicle_id") val vehicleId : Int? = null,
	@SerializedName("currency_id") val currencyId : Int? = null,
	@SerializedName("vehicle") val vehicle : Vehicle? = null
)
