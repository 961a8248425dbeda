/*
 * Feeds a RecyclerView of deals. Each row is bound by DealsPagerItemViewHolder with the shared
 * parent DealData given to the constructor and that row's own DealData. Rows build up through
 * addDeals and are never removed, and the whole list is redrawn after each append.
 */
package com.belneza.withinearthuser.ui.dealCategories.deals

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.ui.viewHolder.DealsPagerItemViewHolder

class DealsAdapter(private val dealData: DealData) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so the list shows nothing until addDeals is called.
     */
    private val deals = arrayListOf<DealData>()
    override fun getItemCount() = deals.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DealsPagerItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_deal_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DealsPagerItemViewHolder).bind(dealData, deals[position])
    }

    /**
     * Appends after the existing rows; an empty list still triggers a full redraw.
     */
    fun addDeals(deals: List<DealData>) {
        this.deals.addAll(deals)
        notifyDataSetChanged()
    }
}
