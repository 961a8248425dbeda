/*
 * Carries one place's weather and local-time strings as a HomeItem of type TYPE_WEATHER; offset
 * alone is mutable and nullable, defaulting to null.
 */
package com.belneza.withinearthuser.models.home

data class Weather(val icon: String,
                   val placeImage: String,
                   val placeTemperature: String,
                   val placeName: String,
                   val weatherCondition: String,
                   val localTime: String,
                   var offset: String? = null) : HomeItem() {
    override val viewType: Int get() = HomeItem.TYPE_WEATHER
}
