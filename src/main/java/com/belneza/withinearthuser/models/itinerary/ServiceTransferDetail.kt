/*
 * Groups the transfer screen's response: the TranferService master record, the service under its
 * service key, the assigned driver and rep (both Driver), and today's activity suggestions as
 * deals.
 */
package com.belneza.withinearthuser.models.itinerary

import com.belneza.withinearthuser.models.deals.DealData
import com.google.gson.annotations.SerializedName

data class ServiceTransferDetail(
    @SerializedName("tranfer_service") val tranferService: TranferService? = null,
    @SerializedName("service") val service: Response? = null,
    @SerializedName("driver") val driver: Driver? = null,
    @SerializedName("rep") val rep: Driver? = null,
    @SerializedName("today_activity_suggestion") val todayActivitySuggestion: ArrayList<DealData>? = null
)
