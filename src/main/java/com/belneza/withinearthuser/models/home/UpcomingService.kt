/*
 * Holds one upcoming service as a HomeItem, with most properties bound to snake_case JSON keys
 * through Gson's @SerializedName.
 */
package com.belneza.withinearthuser.models.home

import com.google.gson.annotations.SerializedName

data class UpcomingService(
        @SerializedName("id") val serviceId: Int,
        @SerializedName("pickup_location_name") val sourceName: String,
        @SerializedName("ground_service_date") val dateService: String,
        @SerializedName("dropoff_location_name") var destinationName : String? = null,
        @SerializedName("estimate_time") val estimateTime: Int,
        @SerializedName("pickup_time") val departureTime: String,
        @SerializedName("city_name") val cityName: String,
        @SerializedName("country_name") val countryName: String,
        @SerializedName("ground_service_type") val serviceType: String,
        @SerializedName("ground_service_name") val serviceName: String,
        @SerializedName("time_offset") val timeOffset: String,
        val trackEnabled: Boolean,
        @SerializedName("pickup_lat") val latLocation: Double? = null,
        @SerializedName("pickup_lng") val lngLocation: Double? = null,
        @SerializedName("driver_id") var driverId : Long,
        @SerializedName("pickup_zone_name") val sourceZoneName: String,
        @SerializedName("dropoff_zone_name") val destZoneName: String,
        var isShowUpcoming: Boolean = false) : HomeItem() {
    /**
     * viewType is computed on each read and declared in the body, so equals, hashCode and copy
     * ignore it.
     */
    override val viewType: Int get() = HomeItem.TYPE_UPCOMING_SERVICE
}
