/*
 * Pairs a presenter that loads prayer times, steps to the previous or next day and returns the day
 * it holds, with a view that toggles a loading state and receives a day, an HTTP error or a
 * failure.
 */
package com.belneza.withinearthuser.ui.travelTips.prayerTime

import com.belneza.withinearthuser.models.prayerTime.PrayerDay
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView
import okhttp3.ResponseBody

/**
 * Contract for Prayer Times
 */
interface PrayerTimeContract {

    interface Presenter : BasePresenter<View> {

        fun getPrayerTimes()

        fun getPreviousPrayerTimes()

        fun getNextPrayerTimes()

        fun getCurrentPrayerDay(): PrayerDay
    }

    interface View : BaseView {

        fun setLoading(isLoading: Boolean)

        fun prayerTimesReceived(prayerDay: PrayerDay)

        fun apiError(errorMessage: ResponseBody?, statusCode: Int)

        fun apiFailure()
    }
}
