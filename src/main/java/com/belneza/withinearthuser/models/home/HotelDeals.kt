/*
 * Wraps a deal list as a home entry whose viewType is always TYPE_SPECIAL_DEALS.
 */
package com.belneza.withinearthuser.models.home

import com.belneza.withinearthuser.models.deals.DealData

import java.util.ArrayList

data class HotelDeals(val places: ArrayList<DealData>) : HomeItem() {
    override val viewType: Int
        get() = HomeItem.TYPE_SPECIAL_DEALS
}
