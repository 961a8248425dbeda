/*
 * Shows a list of itinerary services as tappable rows. addServices replaces the adapter's list,
 * and onBindViewHolder passes each Service to ViewHolder.bind. bind fills in the title, the pickup
 * time and the trip duration, then colours the row according to whether the pickup moment has
 * already passed. Each holder remembers the service it last bound, so the click listener it sets
 * up once opens ServicesDetailsActivity with the current row's id and pickup coordinates.
 */
package com.belneza.withinearthuser.ui.itinerary.services

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.itinerary.Service
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.getTimePerLanguage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class ServicesInnerAdapter :
    RecyclerView.Adapter<ServicesInnerAdapter.ViewHolder>() {

    /**
     * Owned by the adapter and changed only through addServices, which keeps getItemCount and
     * onBindViewHolder consistent.
     */
    private val services = arrayListOf<Service>()

    interface OnDetailsClickListener {
        fun onDetailsClicked(id: Int)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(services[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_service_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return services.size
    }

    /**
     * Always clears first, so a null argument leaves the adapter empty. notifyDataSetChanged then
     * rebinds every visible row.
     */
    fun addServices(services: ArrayList<Service>?) {
        this.services.clear()
        services?.let {
            this.services.addAll(it)
        }
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holders are recycled, so the click listener reads this field at tap time rather than
         * capturing a service. Before the first bind it is null, so a tap sends a null id and 0.0
         * coordinates.
         */
        private var service: Service? = null

        init {
            itemView.setOnClickListener {
                ServicesDetailsActivity.start(
                    itemView.context,
                    service?.id,
                    service?.pickup_lat ?: 0.0,
                    service?.pickup_lng ?: 0.0
                )
            }
        }

        fun bind(service: Service) {
            this.service = service
            // Tour, Ticket and Meal rows show the service name. Any other type shows "pickUpZone
            // to dropOffZone". If the language preference is anything other than "English", the
            // Arabic name is used when it is present and non-empty, otherwise the English name.
            if (service.serviceType == "Tour" || service.serviceType == "Ticket" || service.serviceType == "Meal") {
                if (PrefsManager.get().getString("PREF_LANGUAGE", "English") == "English") {
                    itemView.findViewById<TextView>(R.id.tvSourceDestinationName).text =
                        service.serviceName + " "
                } else {
                    if (service.serviceNameAr.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tvSourceDestinationName).text =
                            service.serviceName + " "
                    } else {
                        itemView.findViewById<TextView>(R.id.tvSourceDestinationName).text =
                            service.serviceNameAr + " "

                    }
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvSourceDestinationName).text =
                    service.pickUpZone + " " + itemView.context.getString(R.string.to) + " " + service.dropOffZone
            }

            // A null pickup time becomes an empty string. The value is upper-cased before
            // getTimePerLanguage reads it with the "hh:mm aaa" pattern.
            itemView.findViewById<TextView>(R.id.tvPickupTime).text =
                itemView.context.getString(
                    R.string.services_label_pickup_time,
                    getTimePerLanguage(service.pickupTime?.toUpperCase() ?: "", "hh:mm aaa")
                )
            // tripDuration is treated as minutes and converted to milliseconds. For example, 90
            // becomes 5,400,000 ms, which getFormattedDuration turns into "1 h 30 m". A null
            // duration becomes 0, which shows as "0 hrs".
            itemView.findViewById<TextView>(R.id.tvTripDuration).text =
                itemView.context.getString(
                    R.string.services_label_duration_of_trip,
                    getFormattedDuration((service.tripDuration ?: 0L) * 60 * 1000)
                )
            itemView.findViewById<TextView>(R.id.tvViewDetails).visibility = View.VISIBLE
            checkDateWithCurrentDat(
                service?.date ?: "",
                service?.pickupTime ?: ""
            )
        }

        // Past services get the muted divider colour and icon, upcoming ones the highlighted pair
        private fun checkDateWithCurrentDat(checkoutDay: String, pickupTime: String) {
            val currentDate = Calendar.getInstance()
            try {
                // The date and pickup time are joined, for example into "yyyy-MM-dd 09:30 PM", and
                // parsed with an English locale so the AM/PM marker matches. If parsing fails, the
                // exception is caught and the divider and icon keep whatever the recycled view
                // last showed.
                val date =
                    SimpleDateFormat("yyyy-MM-dd hh:mm aaa", Locale.ENGLISH).parse(
                        "$checkoutDay $pickupTime"
                    )
                // Only a moment strictly before now counts as past. A pickup at the current
                // millisecond or later gets the highlighted colour and icon.
                if (date.time < currentDate.timeInMillis) {
                    itemView.findViewById<View>(R.id.verticalDivider)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.lower_card
                            )
                        )
                    itemView.findViewById<ImageView>(R.id.ivImageCar)
                        .setImageResource(R.drawable.ic_service_0)
                } else {
                    itemView.findViewById<View>(R.id.verticalDivider)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.blue_app
                            )
                        )
                    itemView.findViewById<ImageView>(R.id.ivImageCar)
                        .setImageResource(R.drawable.ic_service_1)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        private fun getFormattedDate(date: String): String {
            val inputDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)
            return SimpleDateFormat("d MMM, yyyy", Locale.getDefault()).format(inputDate)
        }

        private fun getFormattedDay(date: String): String {
            val inputDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)
            return SimpleDateFormat("EEEE", Locale.getDefault()).format(inputDate)
        }

        private fun getFormattedTime(date: String): String {
            var formattedText = ""
            try {
                val inputDate = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH).parse(
                    date
                )
                formattedText = SimpleDateFormat("hh:mm aaa", Locale.getDefault()).format(inputDate)

            } catch (e: Exception) {
            }
            return formattedText
        }


        private fun getFormattedDuration(duration: Long): String {
            // Minutes are the remainder after whole hours, so 125 minutes gives hours 2 and
            // minutes 5.
            val hours = TimeUnit.MILLISECONDS.toHours(duration)
            val minutes =
                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.MILLISECONDS.toHours(duration) * 60


            // Zero minutes is tested first, so 120 minutes shows "2 hrs" and 0 shows "0 hrs".
            // Under one hour, 45 minutes shows "45 mins". Mixed values use the short form, as in
            // "2 h 5 m".
            return if (minutes.toInt() == 0) {
                "$hours hrs"
            } else if (hours.toInt() == 0) {
                "$minutes mins"
            } else {
                "$hours h $minutes m"
            }
        }
    }
}
