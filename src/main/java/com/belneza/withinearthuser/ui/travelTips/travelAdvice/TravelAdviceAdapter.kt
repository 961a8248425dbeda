/*
 * Shows a list of EmergencyNumber items as one title row each, and tapping a row opens that item's
 * HTML content in WebViewActivity when it has any. The list is replaced as a whole through
 * addItems, which redraws every row, and each view holder keeps the item it was last bound to so
 * its click listener can read it.
 */
package com.belneza.withinearthuser.ui.travelTips.travelAdvice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.travelTips.EmergencyNumber
import com.belneza.withinearthuser.ui.webView.WebViewActivity

private const val TAG = "TravelAdviceAdapter"

class TravelAdviceAdapter : RecyclerView.Adapter<TravelAdviceAdapter.TravelAdviceViewHolder>() {

    /**
     * addItems copies the caller's elements into this list, so later changes to the caller's list
     * do not show up here.
     */
    private val adviceList = ArrayList<EmergencyNumber>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TravelAdviceViewHolder =
            TravelAdviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_travel_advice, parent, false))

    override fun onBindViewHolder(holder: TravelAdviceViewHolder, position: Int) {
        holder.bind(adviceList[position])
    }

    override fun getItemCount(): Int = adviceList.size

    fun addItems(adviceList: ArrayList<EmergencyNumber>) {
        this.adviceList.clear()
        this.adviceList.addAll(adviceList)
        // The whole list is swapped, so a full redraw is used instead of item-level change events.
        notifyDataSetChanged()
    }

    class TravelAdviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var advice: EmergencyNumber

        /**
         * The listener is set once per holder and reads the advice field when the click happens,
         * so a recycled row opens whichever item bind gave it last.
         */
        init {
            itemView.setOnClickListener {
                // Rows whose webViewData is null do nothing when tapped.
                advice.webViewData?.let {
                    WebViewActivity.startForHtml(itemView.context, it)
                }
            }
        }

        fun bind(advice: EmergencyNumber) {
            this.advice = advice
            // Prefer the first translated title, falling back to the default title
            if ((advice.translation?.size ?: 0) > 0)
                // With translations [title null], the row shows advice.title; with no translations
                // or a null list, the else branch also shows advice.title.
                itemView.findViewById<TextView>(R.id.tvTitle).text =
                        advice.translation?.get(0)?.title ?: advice.title
            else
                itemView.findViewById<TextView>(R.id.tvTitle).text = advice.title
        }
    }
}
