/*
 * Builds map URLs and view intents for a latitude/longitude pair, and converts times using offsets
 * written as a sign, hours, a colon and minutes. The methods share no state, and each parses its
 * own offset string. Both offset methods need a leading sign character and a colon, or the
 * substring calls throw. serviceDateMillis turns day and time strings back into epoch
 * milliseconds.
 */
package com.belneza.withinearthuser.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object MapUtils {
    fun getGoogleStaticMapUrl(latitude: String, longitude: String): String {
        // Latitude and longitude are inserted without escaping; %7C is the encoded pipe that
        // separates the marker style from the marker location.
        return "https://maps.googleapis.com/maps/api/staticmap?center=" +
                "$latitude,$longitude&zoom=5&size=300x300&scale=2&markers=color:black%7C" +
                "$latitude,$longitude&key=YOUR_GOOGLE_MAPS_API_KEY"
    }

    /**
     * Open Google Maps or any other installed map service/browser and place marker on given location
     */
    fun openGoogleMaps(context: Context, latitude: String, longitude: String) {
        val uri =
            Uri.parse("https://www.google.com/maps/search/?api=1&query=$latitude,$longitude")
        val intent = Intent(Intent.ACTION_VIEW, uri)

        // The Google Maps app is tried first. If no activity resolves with that package, the
        // package restriction is cleared so any app that handles the https URI can open it. If
        // neither resolves, nothing is started.
        intent.setPackage("com.google.android.apps.maps")
        if (intent.resolveActivity(context.packageManager) != null)
            context.startActivity(intent)
        else {
            intent.setPackage(null)
            if (intent.resolveActivity(context.packageManager) != null)
                context.startActivity(intent)
        }
    }

    /**
     * Returns the current UTC epoch time shifted by the offset. For "+05:30", hours "05" and
     * minutes "30" give msec = 5*3600000 + 30*60000 = 19800000, which is added to now; a "-" sign
     * subtracts it instead.
     */
    fun getDateAccordingToServiceCountry(timeOffset: String): Long {
        //"+05:30"
        val indexOfColon = timeOffset.indexOf(":")
        val sign = timeOffset.substring(0, 1)
        val hours = timeOffset.substring(1, indexOfColon)
        val minutes = timeOffset.substring(indexOfColon + 1, timeOffset.length)
        val msec = (hours.toInt() * 60 * 60 * 1000) + (minutes.toInt() * 60 * 1000)
        var currentDate: Long
        val gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        currentDate = gmtCalendar.timeInMillis
        currentDate = if (sign == "+") currentDate + msec else currentDate - msec
        return currentDate
    }

    fun getFormattedTime(timeMillis: Long, timeOffset: String): String {
        //"+05:30"
        val indexOfColon = timeOffset.indexOf(":")
        // A leading "-" makes msec negative, so "-05:30" and "+05:30" differ.
        val hours = timeOffset.substring(1, indexOfColon)
        val minutes = timeOffset.substring(indexOfColon + 1, timeOffset.length)
        val msec = (if (timeOffset.startsWith("-")) -1 else 1) * ((hours.toInt() * 60 * 60 * 1000) + (minutes.toInt() * 60 * 1000))
        val time: Long
        // When the parsed offset equals the device zone's raw offset, the current time is
        // formatted and timeMillis is ignored; otherwise timeMillis is formatted. In both cases
        // SimpleDateFormat renders the value in the device's default time zone.
        time = if(msec == TimeZone.getDefault().rawOffset){
            val gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            gmtCalendar.timeInMillis
        } else{
            timeMillis
        }
        try {
            val dateFormat: SimpleDateFormat
            dateFormat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                // The pattern gives 12-hour time with an AM/PM marker.
                SimpleDateFormat("hh:mm aaa",
                    Locale.getDefault(Locale.Category.DISPLAY)) // using device Locale.setDefault
            else @Suppress("DEPRECATION")
            SimpleDateFormat("hh:mm aaa", Locale.getDefault())
            return dateFormat.format(time)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when formatting throws.
        return ""
    }

    fun serviceDateMillis(checkoutDay: String, pickupTime: String): Long {
        return try {
            // The day and time are joined with a space and parsed with an English 12-hour pattern
            // in the device's default time zone; any parse failure returns 0.
            SimpleDateFormat("yyyy-MM-dd hh:mm aaa", Locale.ENGLISH).parse("$checkoutDay $pickupTime").time
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
}
