/*
 * Shows travel tips as a tabbed pager. Three fixed tabs (prayer time, currency exchange, emergency
 * numbers) come first, then one travel-advice tab for each qualifying item the presenter returns.
 * onViewCreated creates the loading dialog, registers a receiver, attaches the presenter and
 * requests advice, and the refresh icon repeats that request. Every presenter outcome clears
 * isRefresh and rebuilds the pager. Errors rebuild it with an empty list, so the fixed tabs still
 * appear.
 */
package com.belneza.withinearthuser.ui.travelTips

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.travelTips.EmergencyNumber
import com.belneza.withinearthuser.ui.customViews.CustomFontTabLayout
import com.belneza.withinearthuser.ui.customViews.GeneralFragmentPagerAdapter
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.ui.travelTips.currencyExchange.CurrencyExchangeFragment
import com.belneza.withinearthuser.ui.travelTips.emergencyNumbers.EmergencyNumbersFragment
import com.belneza.withinearthuser.ui.travelTips.prayerTime.PrayerTimeFragment
import com.belneza.withinearthuser.ui.travelTips.travelAdvice.TravelAdviceContract
import com.belneza.withinearthuser.ui.travelTips.travelAdvice.TravelAdviceFragment
import com.belneza.withinearthuser.ui.travelTips.travelAdvice.TravelAdvicePresenter
import com.belneza.withinearthuser.utils.displayApiError
import com.google.gson.Gson

import okhttp3.ResponseBody

/**
 * A [Fragment] subclass to show travel tips.
 */
class TravelTipsFragment : Fragment(), TravelAdviceContract.View {

    /**
     * Created once per fragment instance but attached and detached with each view lifecycle.
     */
    private val presenter = TravelAdvicePresenter()
    /**
     * Registered for the "ServicesUpdate" action while the view exists. Its onReceive returns
     * Unit, so broadcasts change nothing here.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = Unit
    }
    /**
     * True only between a refresh tap and the next presenter result. setLoading reads it to decide
     * whether the dialog may show.
     */
    private var isRefresh: Boolean = false
    private var loadingDialog: LoadingDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_travel_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt on every view creation because it is bound to the current view's context.
        loadingDialog = LoadingDialog(view.context)
        activity?.registerReceiver(
            receiver, IntentFilter(
                "ServicesUpdate"
            )
        )
        // The presenter is attached before the request so that its callbacks can reach this view.
        // The initial load leaves isRefresh false, so it shows no dialog.
        presenter.attachView(this)
        presenter.getTravelAdvice()
        requireView().findViewById<ImageView>(R.id.ivRefresh)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    isRefresh = true
                    presenter.getTravelAdvice()
                }

            })

    }

    /**
     * Builds a new adapter on every call, replacing whatever the pager showed before.
     */
    private fun setPagerAdapter(adviceList: ArrayList<EmergencyNumber>) {
        val adapter = GeneralFragmentPagerAdapter(childFragmentManager)
        adapter.addFragment(
            PrayerTimeFragment(),
            getString((R.string.travel_tips_tab_prayer_time))
        )
        adapter.addFragment(
            CurrencyExchangeFragment(),
            getString(R.string.travel_tips_tab_currency_exchange)
        )
        adapter.addFragment(
            EmergencyNumbersFragment(),
            getString(R.string.travel_tips_tab_emergency_numbers)
        )
        // An item becomes a tab only if its first translation exists and has a category id that is
        // neither null nor 0. For example, an empty translation list is skipped, and a first
        // translation with category id 5 adds a tab.
        for (emergencyNumber in adviceList) {
            if ((emergencyNumber.translation?.size ?: 0) > 0 && (emergencyNumber.translation?.get(
                    0
                )?.travel_tip_category_id != null) && (emergencyNumber.translation?.get(0)?.travel_tip_category_id != 0)
            ) {
                // The tab title is the first translation's name, falling back to the item's own
                // name. The item reaches the child fragment as JSON under the "data" key.
                adapter.addFragment(
                    TravelAdviceFragment().apply {
                        arguments = Bundle().apply {
                            putString("data", Gson().toJson(emergencyNumber))
                        }
                    }, emergencyNumber.translation?.get(0)?.name ?: emergencyNumber.name
                )
            }

        }
        requireView().findViewById<ViewPager>(R.id.vpMain)?.adapter = adapter
        // The limit is the item count plus the three fixed tabs, so every page stays loaded. For
        // example, 4 items give a limit of 7 even if some items were skipped.
        requireView().findViewById<ViewPager>(R.id.vpMain)?.offscreenPageLimit =
            adviceList.size + 3
        requireView().findViewById<CustomFontTabLayout>(R.id.tlMain)
            ?.setupWithViewPager(requireView().findViewById(R.id.vpMain))
    }

    override fun dataReceived(adviceList: ArrayList<EmergencyNumber>) {
        isRefresh = false
        setPagerAdapter(adviceList)
    }

    override fun apiError(errorBody: ResponseBody?, statusCode: Int) {
        isRefresh = false
        activity?.let { displayApiError(it, errorBody, statusCode) }
        // An empty list still produces the three fixed tabs.
        setPagerAdapter(ArrayList())
    }

    override fun apiFailure() {
        isRefresh = false
        setPagerAdapter(ArrayList())
    }

    /**
     * Outside a refresh the dialog is always hidden, whatever isLoading is.
     */
    override fun setLoading(isLoading: Boolean) {
        if (isRefresh)
            loadingDialog?.setLoading(isLoading)
        else
            loadingDialog?.setLoading(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView and registerReceiver in onViewCreated.
        presenter.detachView()
        activity?.unregisterReceiver(receiver)
    }
}
