/*
 * Lists currency conversions in a RecyclerView. Each row shows "1 SOURCE = VALUE TARGET" and
 * "SOURCE/TARGET". addCurrencies replaces the internal list and triggers a full rebind, and the
 * item count and binding both read that list.
 */
package com.belneza.withinearthuser.ui.travelTips.currencyExchange

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.travelTips.CurrencyExchange

class CurrencyExchangeAdapter :
    RecyclerView.Adapter<CurrencyExchangeAdapter.CurrencyExchangeViewHolder>() {

    /**
     * The adapter owns this list. Elements are copied into it, so later changes to the caller's
     * list do not reach the rows until addCurrencies runs again.
     */
    private val currencyList = ArrayList<CurrencyExchange>()

    override fun onBindViewHolder(holder: CurrencyExchangeViewHolder, position: Int) {
        holder.bind(currencyList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyExchangeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_currency_exchange, parent, false)

        return CurrencyExchangeViewHolder(view)
    }

    override fun getItemCount() = currencyList.size

    /**
     * The list is cleared before adding, so repeated calls replace rather than accumulate rows,
     * and an empty argument empties the list.
     */
    fun addCurrencies(currencyList: ArrayList<CurrencyExchange>) {
        this.currencyList.clear()
        this.currencyList.addAll(currencyList)
        notifyDataSetChanged()
    }

    inner class CurrencyExchangeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(currencyExchange: CurrencyExchange) {
            // For example, source USD, value 3.67 and target AED give "1 USD = 3.67 AED" and
            // "USD/AED".
            val conversionValue =
                "1 " + currencyExchange.source + " = " + currencyExchange.value + " " + currencyExchange.target
            val conversionFactor =
                currencyExchange.source + "/" + currencyExchange.target

            // The views are looked up on every bind, not cached in the holder.
            itemView.findViewById<TextView>(R.id.tvConversionValue).text = conversionValue
            itemView.findViewById<TextView>(R.id.tvConversionFactor).text = conversionFactor

        }
    }
}
