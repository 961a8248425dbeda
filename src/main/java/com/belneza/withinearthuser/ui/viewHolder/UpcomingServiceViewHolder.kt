/*
 * Binds one upcoming service to a list row: an upcoming label, a title that is either the service
 * name or a source-to-destination pair, the departure time and a reformatted service date. The
 * track button shows only when a driver is assigned. A tap on it asks isTrackingOpen, which
 * compares the service start against the current time, both as wall-clock millis. It then either
 * opens DriverTrackingActivity or shows a toast. The date helper returns an empty string when
 * parsing fails.
 */
package com.belneza.withinearthuser.ui.viewHolder

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.home.UpcomingService
import com.belneza.withinearthuser.ui.home.driverTracking.DriverTrackingActivity
import com.belneza.withinearthuser.utils.getTimePerLanguage

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class UpcomingServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(upcomingService: UpcomingService) {
        if (upcomingService.isShowUpcoming)
            itemView.findViewById<TextView>(R.id.tvServiceUpcoming).visibility = View.VISIBLE
        else
            itemView.findViewById<TextView>(R.id.tvServiceUpcoming).visibility = View.GONE

        // Only these three exact, case-sensitive type strings show the service name; any other
        // type shows the source zone, the localized "to" label and the destination zone, joined by
        // single spaces.
        if (upcomingService.serviceType == "Tour" || upcomingService.serviceType == "Ticket" || upcomingService.serviceType == "Meal")
            itemView.findViewById<TextView>(R.id.tvSourceDestName).text = upcomingService.serviceName
        else
            itemView.findViewById<TextView>(R.id.tvSourceDestName).text =
                upcomingService.sourceZoneName + " " + itemView.context.getString(R.string.home_label_to) + " " + upcomingService.destZoneName

        itemView.findViewById<TextView>(R.id.tvDepartureTime).text =
            itemView.context.getString(R.string.home_label_departs_at) + " " + getTimePerLanguage(
                upcomingService.departureTime, "hh:mm aaa"
            )


        // getDate turns the yyyy-MM-dd service date into day, short month name and year in the
        // device locale; a date that does not parse leaves the label empty.
        itemView.findViewById<TextView>(R.id.tvDepartureDate).text =
            getDate(upcomingService.dateService)

        // A driverId of zero or below means there is no driver to track, so the button is hidden.
        itemView.findViewById<TextView>(R.id.btnTrack).visibility =
            if (upcomingService.driverId <= 0) View.GONE else View.VISIBLE

        itemView.findViewById<TextView>(R.id.btnTrack).setOnClickListener {

            // Date and time are joined with one space to match the pattern isTrackingOpen parses.
            if (isTrackingOpen(upcomingService.dateService + " " + upcomingService.departureTime, upcomingService.timeOffset))
                DriverTrackingActivity.start(
                    itemView.context,
                    upcomingService.serviceId,
                    upcomingService.latLocation,
                    upcomingService.lngLocation
                )
            else
                Toast.makeText(
                    itemView.context,
                    itemView.context.getString(R.string.tracking_enable), Toast.LENGTH_SHORT
                )
                    .show()
        }
    }

    private fun getDateByLocale(dateFormat: String): String {
        return try {
            val sdf = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH)
            val date: Date = sdf.parse(dateFormat)
            val newDate = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH)
            newDate.format(date)
        } catch (e: Exception) {
            ""
        }
    }

    private fun getDate(dateFormat: String): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val date: Date = sdf.parse(dateFormat)
            val newDate = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            newDate.format(date)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * @param date service date and departure time, formatted as "yyyy-MM-dd hh:mm aaa"
     * @param timeOffset offset such as "+05:30" applied to the current UTC time
     */
    private fun isTrackingOpen(date: String, timeOffset: String?): Boolean {
        // An empty string skips parsing and reports tracking as closed.
        if (date.isNotEmpty()) {

            val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm aaa", Locale.ENGLISH)
            val formattedDate = sdf.parse(date)

            // The parsed time is taken in the device's default zone, and that zone's offset at
            // that time (daylight saving included) is added back, giving the wall time as millis.
            var dateWithTimeZone = formattedDate.time + TimeZone.getDefault().getOffset(formattedDate.time)
            // Epoch millis are the same in every zone, so this is simply the current instant; the
            // offset below turns it into wall time at that offset.
            val toDateMillis = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
            var currentTime = System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())

            // With no offset, the device's wall time is used. Otherwise the current UTC millis are
            // shifted by the offset.
            if (timeOffset != null) {
                // For "+05:30" the colon is at index 3, giving sign "+", hours "05" and minutes
                // "30", so offsetMillis is 5 * 3,600,000 + 30 * 60,000 = 19,800,000; the sign
                // applies to the total, so "-03:30" subtracts both parts.
                val offsetSymbolIndex = timeOffset.indexOf(":")
                val plusOrMinus = timeOffset.substring(0, 1)
                val hours = timeOffset.substring(1, offsetSymbolIndex)
                val minutes = timeOffset.substring(offsetSymbolIndex + 1, timeOffset.length)
                val offsetMillis: Long = (hours.toInt() * 60 * 60 * 1000L) + (minutes.toInt() * 60 * 1000L)

                if (plusOrMinus == "+") {
                    currentTime = toDateMillis + offsetMillis
                } else {
                    currentTime = toDateMillis - offsetMillis
                }
            }

            val differenceInTime = (dateWithTimeZone - currentTime)

            // There is no lower bound, so a start already passed gives a negative difference and
            // also counts as open. Example: start 10:00 and now 08:30 give 5,400,000 ms, which is
            // under 7,200,000, so true; at 07:30 it is 9,000,000, so false.
            return differenceInTime <= (60L * 60 * 1000 * 2) // Allowed from 2 hours before the service starts.
        }
        return false
    }
}
