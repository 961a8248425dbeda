/*
 * Shows one day's prayer times in a list. Users can step between days and switch notifications on
 * or off for the day shown, and a compass runs while the screen is resumed. onViewCreated builds
 * the presenter, attaches this fragment as its view and then asks for today's times. The presenter
 * answers through prayerTimesReceived, apiError or apiFailure, and each of these ends in
 * checkForNoDataState. That method flips the view flipper between the list and the empty or error
 * panel, depending on whether the adapter holds any rows.
 */
package com.belneza.withinearthuser.ui.travelTips.prayerTime

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.prayerTime.PrayerDay
import com.belneza.withinearthuser.ui.customViews.NoDataFoundView
import com.belneza.withinearthuser.utils.PrayerNotificationUtils
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.isNetworkActiveWithMessage

import kotlinx.android.synthetic.main.fragment_prayer_time.view.*

import okhttp3.ResponseBody

class PrayerTimeFragment : Fragment(), PrayerTimeContract.View, CompoundButton.OnCheckedChangeListener {

    private lateinit var presenter: PrayerTimeContract.Presenter
    private lateinit var compass: Compass
    private var prayerTimeAdapter: PrayerTimeAdapter? = null

    companion object {
        /**
         * These are indexes into viewFlipper's children, and this class only ever selects index 1
         * or 2.
         */
        private const val CHILD_PRAYER_TIMES = 1
        private const val CHILD_NO_DATA_FOUND = 2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_prayer_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter reads indexes 0 to 4 of this array, so the resource needs at least five
        // names in the order fajr, dhuhr, asr, maghrib, isha.
        presenter = PrayerTimePresenter(resources.getStringArray(R.array.prayer_time_prayer_names))
        compass = Compass(view.findViewById(R.id.compassView))
        // setListener attaches the presenter as well, so it must run before getPrayerTimes or the
        // first answer would find no view.
        setListener()
        setupPrayerTimesRecycler()
        getPrayerTimes()
    }

    private fun setListener() {
        presenter.attachView(this)
        view?.btnPreviousDate?.setOnClickListener {
            // Without a network the presenter is never called, so its selected date stays where it
            // was.
            activity?.let { act ->
                if (isNetworkActiveWithMessage(act))
                    presenter.getPreviousPrayerTimes()
            }

        }
        view?.btnNextDate?.setOnClickListener {
            activity?.let { act ->
                if (isNetworkActiveWithMessage(act))
                    presenter.getNextPrayerTimes()
            }

        }
        view?.noDataFound?.setListener(object : NoDataFoundView.OnRefreshClickListener{
            override fun onRefreshClicked() {
                getPrayerTimes()
            }

        })
        view?.scEnableNotification?.setOnCheckedChangeListener(this)
    }

    private fun getPrayerTimes() {
        val act = activity
        // With no activity or no network, the request is skipped and the error panel appears, but
        // only if the list is still empty.
        if (act != null && isNetworkActiveWithMessage(act))
            presenter.getPrayerTimes()
        else
            checkForNoDataState(true)
    }

    private fun setupPrayerTimesRecycler() {
        prayerTimeAdapter = PrayerTimeAdapter()
        view?.rvPrayerTimes?.adapter = prayerTimeAdapter
        view?.rvPrayerTimes?.layoutManager = LinearLayoutManager(activity)
        view?.rvPrayerTimes?.isNestedScrollingEnabled = false
        view?.rvPrayerTimes?.isFocusableInTouchMode = false
    }

    private fun checkForNoDataState(isError: Boolean) {
        // A null adapter counts as empty. Once a day has loaded rows, a later error keeps the old
        // list visible instead of the panel.
        if ((prayerTimeAdapter?.itemCount ?: 0) == 0) {
            if (isError)
                view?.noDataFound?.setMessageWithImage(getString(R.string.error_cannot_connect),R.drawable.ic_no_network)
            else
                view?.noDataFound?.setMessageWithImage(getString(R.string.prayer_time_message_no_prayer_times_found),R.drawable.ic_no_data)
            view?.viewFlipper?.displayedChild = CHILD_NO_DATA_FOUND
        } else
            view?.viewFlipper?.displayedChild = CHILD_PRAYER_TIMES
    }

    override fun prayerTimesReceived(prayerDay: PrayerDay) {
        // The list is shown first, and checkForNoDataState at the end decides again once the rows
        // have been added.
        view?.viewFlipper?.displayedChild = CHILD_PRAYER_TIMES
        // Detach the listener so restoring the switch state doesn't add or remove notifications
        view?.scEnableNotification?.setOnCheckedChangeListener(null)
        view?.scEnableNotification?.isChecked = PrayerNotificationUtils.isPrayerNotificationEnabled(prayerDay)
        view?.scEnableNotification?.setOnCheckedChangeListener(this)
        prayerTimeAdapter?.addPrayers(prayerDay.prayerTimes)
        view?.tvDate?.text = prayerDay.formattedDay
        checkForNoDataState(false)
    }

    override fun setLoading(isLoading: Boolean) {

    }

    /**
     * This acts on the presenter's last received day, or on an empty day with no times if nothing
     * has loaded yet.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked)
            PrayerNotificationUtils.addPrayerNotifications(buttonView.context, presenter.getCurrentPrayerDay())
        else
            PrayerNotificationUtils.removePrayerNotifications(buttonView.context, presenter.getCurrentPrayerDay())
    }

    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
        // The panel is updated before the error is reported to the activity, and the report
        // happens only while the fragment is attached.
        checkForNoDataState(true)
        activity?.let { act ->
            displayApiError(act, errorMessage, statusCode)
        }
          }

    override fun apiFailure() {
        checkForNoDataState(true)
    }

    /**
     * The compass runs only between onResume and onPause.
     */
    override fun onPause() {
        super.onPause()
        compass.stop()
    }

    override fun onResume() {
        super.onResume()
        compass.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once detached, presenter callbacks that arrive late find no view and update nothing.
        presenter.detachView()
    }

}
