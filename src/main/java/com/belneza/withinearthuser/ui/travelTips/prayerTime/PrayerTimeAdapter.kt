/*
 * Holds the prayer times shown in a list and binds each one's name and time into a row, hiding the
 * bottom divider on the last row.
 */
package com.belneza.withinearthuser.ui.travelTips.prayerTime

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.prayerTime.PrayerTime

/**
 * Adapter to bind today's prayer times
 */
class PrayerTimeAdapter : RecyclerView.Adapter<PrayerTimeAdapter.ViewHolder>() {

    /**
     * The adapter's own copy of the list, filled only through addPrayers.
     */
    private val prayers = ArrayList<PrayerTime>()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // With five prayers, only position 4 gets isLastPosition set to true.
        holder.bind(prayers[position], position == (itemCount - 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_prayer, parent, false))
    }

    override fun getItemCount(): Int {

        return prayers.size
    }

    /**
     * Replaces the whole list rather than appending to it, then redraws every row; passing an
     * empty list clears the view.
     */
    fun addPrayers(prayers: ArrayList<PrayerTime>) {

        this.prayers.clear()
        this.prayers.addAll(prayers)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(prayer: PrayerTime, isLastPosition: Boolean) {

            itemView.findViewById<TextView>(R.id.tvPrayerName).text = prayer.name
            itemView.findViewById<TextView>(R.id.tvPrayerTime).text = prayer.time
            itemView.findViewById<View>(R.id.bottomDivider).visibility = if (isLastPosition) View.GONE else View.VISIBLE
        }
    }
}
