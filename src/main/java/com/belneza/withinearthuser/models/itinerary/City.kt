/*
 * Holds one city record that Gson reads from JSON, binding each property to a snake_case key
 * through SerializedName.
 */
package com.belneza.withinearthuser.models.itinerary

import com.belneza.withinearthuser.models.travelTips.TranslationItem
import com.google.gson.annotations.SerializedName

/**
 * All parameters default to null, so absent keys stay null; timestamps stay raw strings and Any?
 * fields keep whatever JSON type arrives.
 */
data class City(

	@SerializedName("image")
	val image: String? = null,

	@SerializedName("updated_at")
	val updatedAt: String? = null,

	@SerializedName("name")
	val name: String? = null,

	@SerializedName("timezone_name")
	val timezoneName: String? = null,

	@SerializedName("translation")
	val translation: List<TranslationItem?>? = null,

	@SerializedName("created_at")
	val createdAt: String? = null,

	@SerializedName("id")
	val id: Int? = null,

	@SerializedName("dep_pick_time")
	val depPickTime: Any? = null,

	@SerializedName("html_description")
	val htmlDescription: String? = null,

	@SerializedName("deleted_at")
	val deletedAt: Any? = null,

	@SerializedName("country_id")
	val countryId: Int? = null
)
