/*
 * Fetches prayer times for one calendar day in the city and country stored in preferences, and
 * turns them into a PrayerDay for the view. A single Calendar holds the selected day: the next and
 * previous calls move it by one day, and each request sends it as seconds. isLoading blocks new
 * requests while one is in flight, so taps during loading are dropped without moving the date. On
 * success the five timings become PrayerTime entries, which are cached and handed to the view.
 * Errors and failures go to apiError or apiFailure.
 */
package com.belneza.withinearthuser.ui.travelTips.prayerTime

import com.belneza.withinearthuser.models.prayerTime.PrayerDataResponse
import com.belneza.withinearthuser.models.prayerTime.PrayerDay
import com.belneza.withinearthuser.models.prayerTime.PrayerTime
import com.belneza.withinearthuser.models.prayerTime.PrayerTimeResponse
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.getTimePerLanguage

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrayerTimePresenter(private val prayerNames: Array<String>) : BasePresenterImpl<PrayerTimeContract.View>(), PrayerTimeContract.Presenter {

    /**
     * Set before the call is enqueued and cleared in both callbacks, so the flag covers exactly
     * one request at a time.
     */
    private var isLoading = false
    /**
     * Starts at the moment of construction and keeps that time of day, so every request carries
     * it.
     */
    private val calender = Calendar.getInstance()
    /**
     * Fixed at construction and used as the earliest date the user can step back to.
     */
    private val todayDateMillis = calender.timeInMillis
    /**
     * Gives text such as "Monday, 05 March" in the device's default locale.
     */
    private val displayDateFormat = SimpleDateFormat("EEEE, dd MMMM", Locale.getDefault())
    private var prayerDay: PrayerDay? = null

    override fun getPrayerTimes() {
        if (!isLoading)
            prayerTimesApi(calender.timeInMillis / 1000)
    }

    override fun getNextPrayerTimes() {
        if (!isLoading) {
            calender.add(Calendar.DATE, 1)
            prayerTimesApi(calender.timeInMillis / 1000)
        }
    }

    override fun getPreviousPrayerTimes() {
        if (!isLoading) {
            calender.add(Calendar.DATE, -1)
            // Don't go back before today; undo the step instead
            if (todayDateMillis - calender.timeInMillis <= 0)
                prayerTimesApi(calender.timeInMillis / 1000)
            else
                calender.add(Calendar.DATE, +1)
        }
    }

    override fun getCurrentPrayerDay(): PrayerDay {
        // Fallback so callers such as the notification switch never receive null.
        return prayerDay ?: PrayerDay("", ArrayList())
    }

    private fun prayerTimesApi(dateInSeconds: Long) {
        isLoading = true
        view?.setLoading(true)

        // If the preferences lack a city or country, the defaults Penang and Malaysia are used.
        RetrofitClient.api.prayerTimes(
                dateInSeconds,
                PrefsManager.get().getString("city","Penang"),
                PrefsManager.get().getString("country","Malaysia")).enqueue(object : Callback<PrayerTimeResponse> {

            override fun onResponse(call: Call<PrayerTimeResponse>, response: Response<PrayerTimeResponse>) {
                isLoading = false
                view?.setLoading(false)
                if (response.isSuccessful)
                    // Multiplying by 1000 turns the sent seconds back into milliseconds, with any
                    // sub-second part already dropped.
                    prayerTimesApiSuccess(response.body()?.data, dateInSeconds * 1000)
                else view?.apiError(response.errorBody(), response.code())
            }

            override fun onFailure(call: Call<PrayerTimeResponse>, t: Throwable) {
                isLoading = false
                view?.setLoading(false)
                view?.apiFailure()
            }

        })
    }

    private fun prayerTimesApiSuccess(response: PrayerDataResponse?, dateInMillis: Long) {
        val list = ArrayList<PrayerTime>()
        // The position in prayerNames must match the timing field. A missing body or timing still
        // produces an entry, with empty text at midnight.
        list.add(getPrayerTime(prayerNames[0], response?.timings?.fajr, dateInMillis))
        list.add(getPrayerTime(prayerNames[1], response?.timings?.dhuhr, dateInMillis))
        list.add(getPrayerTime(prayerNames[2], response?.timings?.asr, dateInMillis))
        list.add(getPrayerTime(prayerNames[3], response?.timings?.maghrib, dateInMillis))
        list.add(getPrayerTime(prayerNames[4], response?.timings?.isha, dateInMillis))
        // Cached here so getCurrentPrayerDay returns this day for adding or removing
        // notifications.
        prayerDay = PrayerDay(displayDateFormat.format(Date(dateInMillis)), list)
        view?.prayerTimesReceived(prayerDay ?: PrayerDay("", ArrayList()))
    }

    private fun getPrayerTime(prayerName: String, prayerTime: String?, dateInMillis: Long): PrayerTime {
        // This local calendar shadows the field, so the presenter's selected day is left
        // untouched.
        val calender = Calendar.getInstance()
        calender.timeInMillis = dateInMillis
        val oldFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        val newFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
        // Converts 24-hour time to 12-hour time, for example "18:05" to "06:05 PM". A missing time
        // gives an empty text.
        val formattedPrayerTime = prayerTime?.let { getTimePerLanguage(newFormat.format(oldFormat.parse(it)), "hh:mm a") } ?: ""
        // A fresh random number is drawn on every call, so fetching the same day twice gives
        // different codes.
        val requestCode = Random().nextInt()
        val time = prayerTime?.split(":")
        // For example, "05:12" gives hour 5 and minute 12. A null time gives 00:00, and seconds
        // carry over from dateInMillis.
        val hour = time?.get(0)?.toInt() ?: 0
        val minute = time?.get(1)?.toInt() ?: 0
        calender.set(Calendar.HOUR_OF_DAY, hour)
        calender.set(Calendar.MINUTE, minute)
        return PrayerTime(prayerName, formattedPrayerTime, requestCode, calender.timeInMillis)
    }

}
