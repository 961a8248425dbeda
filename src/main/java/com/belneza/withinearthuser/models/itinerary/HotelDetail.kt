/*
 * Groups the hotel screen's response: the deals, the booked HotelService, and the hotel's
 * HotelInfo under the tranfer_service key.
 */
package com.belneza.withinearthuser.models.itinerary

import com.belneza.withinearthuser.models.deals.DealData
import com.google.gson.annotations.SerializedName

data class HotelDetail(
    @SerializedName("deals") val deals: ArrayList<DealData>? = null,
    @SerializedName("service") val service: HotelService? = null,
    @SerializedName("tranfer_service") val tranferService: HotelInfo? = null
)
