/*
 * Holds the same list shape as RecommendedPlaces; only its view type, TYPE_TODAY_ACTIVITIES, tells
 * them apart.
 */
package com.belneza.withinearthuser.models.home

import com.belneza.withinearthuser.models.deals.DealData

import java.util.ArrayList

data class TodayActivities(val places: ArrayList<DealData>) : HomeItem() {
    override val viewType: Int get() = HomeItem.TYPE_TODAY_ACTIVITIES
}
