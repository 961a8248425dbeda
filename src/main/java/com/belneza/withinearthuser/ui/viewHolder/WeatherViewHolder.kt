/*
 * Binds a weather card: Glide loads the place image and condition icon, and the place name,
 * temperature, condition and local time are filled in. The localTime text is parsed as hh:mm aaa
 * into millis that seed a ClockTimer. On each minute tick the label is redrawn and a
 * "ServicesUpdate" broadcast sends the shown time and the place's offset. clockTimer is the
 * holder's only field, so each rebind stops the previous timer before a new one replaces it.
 */
package com.belneza.withinearthuser.ui.viewHolder

import android.content.Intent
import android.text.format.Time
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.home.Weather
import com.belneza.withinearthuser.utils.ClockTimer
import com.belneza.withinearthuser.utils.OnClockTickListner
import com.belneza.withinearthuser.utils.ScreenUtil
import com.belneza.withinearthuser.utils.getTimePerLanguage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WeatherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var clockTimer: ClockTimer? = null

    fun bind(weather: Weather) {
        // Gray shows while loading and on failure; DiskCacheStrategy.DATA keeps the fetched source
        // data on disk rather than resized results.
        val requestOptions = RequestOptions()
            .placeholder(android.R.color.darker_gray)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .error(android.R.color.darker_gray)

        if(weather.placeImage.contains("https://"))
            Glide.with(itemView.context)
                .load(weather.placeImage)
                .apply(requestOptions)
                .into(itemView.findViewById<ImageView>(R.id.ivPlaceImage))
        else
            Glide.with(itemView.context)
                .load("https://media.example/image" + weather.placeImage + "/" + ScreenUtil.pxFromDp(180) + "/" + itemView.context.resources.displayMetrics.widthPixels)
                .apply(requestOptions)
                .into(itemView.findViewById<ImageView>(R.id.ivPlaceImage))

        Glide.with(itemView.context)
            .load(weather.icon)
            .into(itemView.findViewById<ImageView>(R.id.ivConditionImage))

        itemView.findViewById<TextView>(R.id.tvPlaceName).text = weather.placeName
        itemView.findViewById<TextView>(R.id.tvPlaceTemperature).text = weather.placeTemperature
        itemView.findViewById<TextView>(R.id.tvWeatherCondition).text = weather.weatherCondition
        // The raw localTime is first normalized by getDateByLocale, which yields an empty string
        // when it is not in hh:mm aaa form.
        itemView.findViewById<TextView>(R.id.tvLocalTime).text =
            itemView.context.getString(
                R.string.home_label_local_time, getTimePerLanguage(
                    getDateByLocale(weather.localTime),
                    "hh:mm aaa"
                )
            )

        // Every bind stops this holder's previous ClockTimer and starts a new one for this item.
        timerInit(weather.localTime, weather.offset)
    }

    private fun timerInit(localTime: String, offset: String?) {
        // The holder's view is reused for other items, so without this the old timer's listener
        // would keep writing its time into this label.
        clockTimer?.stop()
        // getDate parses only a time of day, so the seed millis carry no calendar day; text that
        // does not parse falls back to the current system millis.
        val clockTimer = ClockTimer(itemView.context, getDate(localTime))
        this.clockTimer = clockTimer
        clockTimer.AddClockTickListner(object : OnClockTickListner {
            override fun OnMinuteTick(currentTime: Time) {
                itemView.findViewById<TextView>(R.id.tvLocalTime).text =
                    itemView.context.getString(
                        R.string.home_label_local_time,
                        getTimePerLanguage(getDate(currentTime.toMillis(true)), "hh:mm aaa")
                    )

                // The broadcast reads the time back from the label, so it carries the text
                // getTimePerLanguage produced; offset may be null.
                itemView.context.sendBroadcast(
                    Intent("ServicesUpdate")
                        .putExtra("time", itemView.findViewById<TextView>(R.id.tvLocalTime).text.toString())
                        .putExtra("offset", offset)
                )
            }

            override fun OnSecondTick(currentTime: Time) {
            }
        })
    }

    /**
     * These two overloads convert between hh:mm aaa text and millis in both directions; parsing
     * falls back to the current millis, formatting to an empty string.
     */
    private fun getDate(dateFormat: String): Long {
        return try {
            val sdf = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH)
            val date: Date = sdf.parse(dateFormat)
            date.time
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
    }

    private fun getDate(dateFormat: Long): String {
        return try {
            val newDate = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH)
            newDate.format(dateFormat)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Parses and re-formats with the same English pattern, so "9:05 PM" becomes "09:05 PM".
     */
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

}
