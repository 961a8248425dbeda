/*
 * Lists transfer services grouped by date. Each row shows a formatted date and weekday above a
 * nested vertical list, filled by ServicesInnerAdapter with that entry's service items.
 * addServices replaces the adapter's own list and rebinds every row. Each ViewHolder builds its
 * nested list on bind.
 */
package com.belneza.withinearthuser.ui.itinerary.services

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.itinerary.TransferService

import kotlinx.android.synthetic.main.item_service.view.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

class ServicesAdapter(private val onDetailsClickListener: OnDetailsClickListener) :
        RecyclerView.Adapter<ServicesAdapter.ViewHolder>() {

    /**
     * Owned copy of the rows, which addServices refills. Callers' lists are copied in, not kept.
     */
    private val services: ArrayList<TransferService> = ArrayList()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(services[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_service, parent, false)
        return ViewHolder(view, onDetailsClickListener)
    }

    override fun getItemCount(): Int {
        return services.size
    }

    class ViewHolder(itemView: View, onDetailsClickListener: OnDetailsClickListener)
        : RecyclerView.ViewHolder(itemView) {

        private var service: TransferService? = null

        private var adapter: ServicesInnerAdapter? = null

        fun bind(service: TransferService) {
            this.service = service
            // adapterPosition is read at bind time, so only the row at position 0 shows the top
            // divider.
            itemView.topDivider.visibility = if (adapterPosition == 0) View.VISIBLE else View.GONE
            // Holders are recycled, so both date views are cleared first. Otherwise a row without
            // a date would keep the previous row's text.
            itemView.tvServiceDate.text = ""
            itemView.tvServiceDay.text = ""
            service.date?.let {
                // A null or empty date leaves both date views empty.
                if (it.isNotEmpty()) {
                    itemView.tvServiceDate.text = getFormattedDate(it)
                    itemView.tvServiceDay.text = getFormattedDay(it)
                }
            }
            // A new inner adapter on each bind means a recycled row never shows the inner items of
            // the service it held before.
            adapter = ServicesInnerAdapter()
            itemView.recyclerView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL,
                    false)
            itemView.recyclerView.adapter = adapter
            // With nested scrolling off, the inner list scrolls with the outer one instead of on
            // its own.
            itemView.recyclerView.isNestedScrollingEnabled = false
            adapter?.addServices(service.service)
        }

        /**
         * The input must match yyyy-MM-dd. Unlike getFormattedTime, a parse error is not caught
         * here and propagates out of bind. The month name follows the device locale.
         */
        private fun getFormattedDate(date: String?): String {
            val spf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val newDate = spf.parse(date)
            spf.applyPattern("d MMM, yyyy")
            return spf.format(newDate)
        }

        /**
         * Same parsing as getFormattedDate, but "EEEE" gives the full weekday name in the device
         * locale.
         */
        private fun getFormattedDay(date: String?): String {
            val spf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val newDate = spf.parse(date)
            spf.applyPattern("EEEE")
            return spf.format(newDate)
        }

        /**
         * Converts 24-hour time to 12-hour time with a marker, e.g. "14:30:00" becomes "02:30 PM"
         * in an English locale. Any exception, including a null or malformed input, returns "".
         */
        private fun getFormattedTime(date: String?): String {
            return try {
                val spf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                val newDate = spf.parse(date)
                spf.applyPattern("hh:mm aaa")
                spf.format(newDate)
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Input is in milliseconds. For 5,400,000 ms, hours is 1 and minutes is 90 - 60 = 30,
         * giving "1 h 30 m". For 7,200,000 ms, minutes is 0, giving "2 hrs". Zero gives "0 hrs"
         * because the minutes check comes first.
         */
        private fun getFormattedDuration(duration: Long): String {
            val hours = TimeUnit.MILLISECONDS.toHours(duration)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - 60 * hours

            if (minutes.toInt() == 0)
                return "$hours hrs"
            if (hours.toInt() == 0)
                return "$minutes mins"

            return "$hours h $minutes m"
        }
    }

    /**
     * Callback type passed through the adapter into each ViewHolder, carrying an Int id.
     */
    interface OnDetailsClickListener {
        fun onDetailsClicked(id: Int)
    }

    /**
     * Replaces the rows rather than appending to them. notifyDataSetChanged then redraws every
     * row, since no finer change is reported.
     */
    fun addServices(services: ArrayList<TransferService>) {
        this.services.clear()
        this.services.addAll(services)
        notifyDataSetChanged()
    }
}
