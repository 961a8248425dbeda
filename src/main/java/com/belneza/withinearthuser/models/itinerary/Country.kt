/*
 * Holds one country record that Gson reads from JSON, binding each property to its key through
 * SerializedName; translation is a list whose items may themselves be null.
 */
package com.belneza.withinearthuser.models.itinerary

import com.belneza.withinearthuser.models.travelTips.TranslationItem
import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so missing keys stay null; Any? fields such as iso or phonecode
 * keep whatever JSON type Gson finds, for instance a String or a Double.
 */
data class Country(

	@SerializedName("currency_name")
	val currencyName: Any? = null,

	@SerializedName("flag")
	val flag: String? = null,

	@SerializedName("iso")
	val iso: Any? = null,

	@SerializedName("time_offset")
	val timeOffset: String? = null,

	@SerializedName("currency_symbol")
	val currencySymbol: Any? = null,

	@SerializedName("created_at")
	val createdAt: String? = null,

	@SerializedName("nicename")
	val nicename: String? = null,

	@SerializedName("phonecode")
	val phonecode: Any? = null,

	@SerializedName("html_description")
	val htmlDescription: Any? = null,

	@SerializedName("deleted_at")
	val deletedAt: Any? = null,

	@SerializedName("currency_code")
	val currencyCode: Any? = null,

	@SerializedName("numcode")
	val numcode: Any? = null,

	@SerializedName("updated_at")
	val updatedAt: String? = null,

	@SerializedName("support_number")
	val supportNumber: Any? = null,

	@SerializedName("name")
	val name: String? = null,

	@SerializedName("translation")
	val translation: List<TranslationItem?>? = null,

	@SerializedName("id")
	val id: Int? = null,

	@SerializedName("iso3")
	val iso3: Any? = null
)
