/*
 * Shows a list of hotels as rows, each with check-in and check-out month and day, a star rating
 * and booking details. The adapter keeps its own list, which addHotels replaces as a whole. Each
 * ViewHolder stores the hotel it last bound, so its click listener, set once when the holder is
 * created, always opens HotelDetailsActivity for the row it currently shows. bind also checks the
 * checkout date against the current time to choose the divider colour and the hotel icon.
 */
package com.belneza.withinearthuser.ui.itinerary.hotels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.itinerary.Hotel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * This class provides an adapter for representing the list of all hotels.
 */
class HotelsAdapter : RecyclerView.Adapter<HotelsAdapter.ViewHolder>() {
    /**
     * The adapter owns this list. addHotels copies the elements in, so adding to or removing from
     * the caller's list later does not change what is shown.
     */
    private val hotels = ArrayList<Hotel>()

    override fun getItemCount(): Int = hotels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_hotel, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(hotels[position])
    }

    /**
     * Adds the given hotels list into the local hotels list.
     * @param hotels hotels list.
     */
    fun addHotels(hotels: ArrayList<Hotel>) {
        // Clearing first makes the call a replacement rather than an append. notifyDataSetChanged
        // then redraws every row, because no finer change is reported.
        this.hotels.clear()
        this.hotels.addAll(hotels)
        notifyDataSetChanged()
    }

    /**
     * This class represents a view holder for the single hotel view.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set on each bind and read by the click listener. It stays null until the first bind, so
         * a click before then does nothing.
         */
        private var hotel: Hotel? = null

        init {

            itemView.findViewById<TextView>(R.id.btnViewDetails).setOnClickListener {
                hotel?.run {
                    HotelDetailsActivity.start(itemView.context, this)
                }
            }

        }

        /**
         * Used to bind hotel data fields into the view components.
         * @param hotel Hotel to be bound.
         */
        fun bind(hotel: Hotel) {
            this.hotel = hotel

            val topDivider: View = itemView.findViewById(R.id.topDivider)
            // Only the first row shows the top divider. Rows are recycled, so GONE must be set
            // explicitly for every other position.
            topDivider.visibility = if (adapterPosition == 0) View.VISIBLE else View.GONE

            // A null date becomes an empty string. Both formatters need yyyy-MM-dd input, and
            // give an empty text for anything else.
            itemView.findViewById<TextView>(R.id.tvCheckInMonth).text =
                getFormattedMonth(hotel.checkInDay ?: "")
            itemView.findViewById<TextView>(R.id.tvCheckInDay).text =
                getFormattedDay(hotel.checkInDay ?: "")
            itemView.findViewById<TextView>(R.id.tvCheckoutMonth).text =
                getFormattedMonth(hotel.checkoutDay ?: "")
            itemView.findViewById<TextView>(R.id.tvCheckoutDay).text =
                getFormattedDay(hotel.checkoutDay ?: "")
            itemView.findViewById<TextView>(R.id.tvHotelName).text = hotel.name
            // toFloat needs a numeric string such as "4" or "3.5". Empty or null stars show no
            // stars.
            if (!hotel.stars.isNullOrEmpty())
                itemView.findViewById<RatingBar>(R.id.ratingBar).rating =
                    hotel.stars!!.toFloat()
            else
                itemView.findViewById<RatingBar>(R.id.ratingBar).rating = 0f
            itemView.findViewById<TextView>(R.id.tvHotelAddress).text = hotel.address
            itemView.findViewById<TextView>(R.id.tvGuestName).text = hotel.guestName
            itemView.findViewById<TextView>(R.id.tvNoOfNights).text = hotel.hotel_night.toString()
            itemView.findViewById<TextView>(R.id.tvRooms).text = hotel.rooms.toString()

            // An empty checkout string fails to parse, and the exception is caught inside. The
            // divider colour and icon are then not set on this bind.
            checkDateWithCurrentDat(hotel.checkoutDay ?: "")

        }

        private fun checkDateWithCurrentDat(checkoutDay: String) {
            val c = Calendar.getInstance()
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                val startDate = sdf.parse(checkoutDay)


                // The parsed date is midnight at the start of that day. A checkout on the current
                // day is therefore already before now and gets the past styling: lower_card and
                // ic_hotel_0.
                if (startDate.before(c.time)) {
                    itemView.findViewById<View>(R.id.verticalDivider).setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.lower_card
                        )
                    )
                    itemView.findViewById<ImageView>(R.id.ivIconHotel)
                        .setImageResource(R.drawable.ic_hotel_0)
                } else {
                    itemView.findViewById<View>(R.id.verticalDivider).setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.blue_app
                        )
                    )
                    itemView.findViewById<ImageView>(R.id.ivIconHotel)
                        .setImageResource(R.drawable.ic_hotel_1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Parses yyyy-MM-dd, then prints only the day of the month as two digits, so day 7 becomes
         * "07". Only a ParseException is turned into an empty string.
         */
        private fun getFormattedDay(date: String): String {
            return try { SimpleDateFormat(
                "dd",
                Locale.getDefault()
            ).format(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)) } catch (e: ParseException) { "" }
        }

        /**
         * Uses the same parse as getFormattedDay, but prints the abbreviated month name in the
         * device's default locale.
         */
        private fun getFormattedMonth(date: String): String {
            return try { SimpleDateFormat(
                "MMM",
                Locale.getDefault()
            ).format(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)) } catch (e: ParseException) { "" }
        }
    }
}
