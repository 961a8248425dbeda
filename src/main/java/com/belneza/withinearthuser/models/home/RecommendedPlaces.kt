/*
 * Wraps a list of DealData as a HomeItem whose view type is TYPE_RECOMMENDED_PLACES.
 */
package com.belneza.withinearthuser.models.home

import com.belneza.withinearthuser.models.deals.DealData

import java.util.ArrayList

data class RecommendedPlaces(val places: ArrayList<DealData>) : HomeItem() {
    override val viewType: Int get() = HomeItem.TYPE_RECOMMENDED_PLACES
}
