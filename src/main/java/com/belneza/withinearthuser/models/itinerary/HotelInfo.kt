/*
 * Holds the hotel's location, picture and texts as Gson reads them; lat and lng are strings, so
 * callers parse them before using them as coordinates.
 */
package com.belneza.withinearthuser.models.itinerary

import com.google.gson.annotations.SerializedName

/**
 * The hotel itself, as HotelDetail.tranferService carries it. checkInTime is "kk:mm:ss".
 */
data class HotelInfo(
    @SerializedName("lat") val lat: String? = null,
    @SerializedName("lng") val lng: String? = null,
    @SerializedName("hotel_image") val hotelImage: String? = null,
    @SerializedName("hotel_name") val hotelName: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("stars") val stars: String? = null,
    @SerializedName("check_in_time") val checkInTime: String? = null,
    @SerializedName("translation") val translation: List<HotelTranslation>? = null
)

/**
 * One localized name and address of the hotel; HotelInfo.translation holds a list of these.
 */
data class HotelTranslation(
    @SerializedName("name") val name: String? = null,
    @SerializedName("address") val address: String? = null
)
