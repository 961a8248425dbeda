/*
 * Shows the itinerary as two swipeable tabs, hotels and transfer services, or a message when there
 * is nothing to show. When the activity reports an active network, the presenter fetches the data;
 * otherwise both lists are rebuilt from JSON stored in preferences. Either way the lists reach
 * itinerariesReceived, which builds the pager adapter on the first non-empty result and afterwards
 * hands new lists to the existing tab fragments. The adapter field decides which child of the view
 * switcher is shown, and isRefresh decides whether the loading dialog may appear. The presenter
 * attaches in onViewCreated and detaches in onDestroyView, and the broadcast receiver is
 * registered and unregistered at the same two points.
 */
package com.belneza.withinearthuser.ui.itinerary

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ViewSwitcher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.itinerary.Hotel
import com.belneza.withinearthuser.models.itinerary.TransferService
import com.belneza.withinearthuser.ui.customViews.GeneralFragmentPagerAdapter
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.ui.customViews.NoDataFoundView
import com.belneza.withinearthuser.ui.itinerary.hotels.HotelsFragment
import com.belneza.withinearthuser.ui.itinerary.services.ServicesFragment
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.isNetworkActiveWithMessage
import com.belneza.withinearthuser.utils.PrefsManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody

class ItineraryFragment : Fragment(),
    ItineraryContract.View, ViewPager.OnPageChangeListener {

    companion object {
        /**
         * These indices select the ViewSwitcher's displayed child, so they must match the order of
         * its children in the layout.
         */
        private const val CHILD_ITINERARY = 0
        private const val CHILD_NO_DATA_FOUND = 1
    }

    /**
     * Stays null until the first non-empty result. Once set, it makes setChildViews keep the
     * itinerary visible even after later errors.
     */
    private var itineraryAdapter: GeneralFragmentPagerAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Created with the fragment, so it outlives a recreated view; only its view attachment follows
     * the view lifecycle.
     */
    private val presenter = ItineraryPresenter()
    /**
     * True at first and after a tap on the refresh icon; every result path sets it false. After
     * that, the dialog stays hidden even when the presenter asks for loading.
     */
    private var isRefresh = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_itinerary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached before getItineraryData below, so presenter callbacks from this first load have
        // a view to reach.
        presenter.attachView(this)
        loadingDialog = LoadingDialog(view.context)

        // Registered on the activity, not the fragment, so it must be unregistered in
        // onDestroyView to keep registrations paired.
        activity?.registerReceiver(receiver, IntentFilter("ServicesUpdate"))
        requireView().findViewById<ViewPager>(R.id.viewPager1)?.addOnPageChangeListener(this)
        // A view created again for this kept fragment shows the kept adapter's pages and tabs.
        itineraryAdapter?.let {
            requireView().findViewById<ViewPager>(R.id.viewPager1)?.adapter = it
            requireView().findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(requireView().findViewById(R.id.viewPager1))
            setTabsColor()
        }
        setListeners()
        // Runs on every view creation, including a recreated view that already has a kept adapter.
        getItineraryData()

        requireView().findViewById<TabLayout>(R.id.tabLayout)?.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // The tab strip is the TabLayout's first child. For any language code other than "en",
            // the left and right selectors swap between the first two tabs.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val selectedPosition = tab?.position

                val tabStrip = requireView().findViewById<TabLayout>(R.id.tabLayout)?.getChildAt(0) as? ViewGroup
                val tab1: View? = tabStrip?.getChildAt(0)
                val tab2 = tabStrip?.getChildAt(1)
                if (PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en") == "en") {
                    tab1?.background =
                        (ContextCompat.getDrawable(view.context, R.drawable.selector_tab_left))
                    tab2?.background =
                        (ContextCompat.getDrawable(view.context, R.drawable.selector_tab_right))
                } else {
                    tab1?.background =
                        (ContextCompat.getDrawable(view.context, R.drawable.selector_tab_right))
                    tab2?.background =
                        (ContextCompat.getDrawable(view.context, R.drawable.selector_tab_left))
                }

                // Position 0 highlights the first tab; any other position, or a null tab,
                // highlights the second.
                if (selectedPosition != null && selectedPosition == 0) {
                    tab1?.isSelected = true
                    tab2?.isSelected = false
                } else {
                    tab1?.isSelected = false
                    tab2?.isSelected = true
                }
            }
        })
    }

    private fun setListeners() {
        // This path does not set isRefresh, so a retry from the no-data view loads without showing
        // the dialog.
        requireView().findViewById<NoDataFoundView>(R.id.noDataFound)
            .setListener(object : NoDataFoundView.OnRefreshClickListener {
                override fun onRefreshClicked() {
                    getItineraryData()
                }

            })

        requireView().findViewById<ImageView>(R.id.ivRefresh).setOnClickListener {
            isRefresh = true
            getItineraryData()
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    private fun getItineraryData() {
        // If the activity is gone, the comparison with true fails and the stored offline data is
        // used instead.
        if (activity?.isNetworkActiveWithMessage() == true) {
            presenter.getItineraries()
        } else {
            // Cleared here because no network call follows, so nothing would otherwise end the
            // loading state.
            isRefresh = false
            val servicesString = PrefsManager.get().getString("PREF_ALL_SERVICES", "")
            // A null result from Gson becomes an empty list, so the emptiness checks below always
            // see a list.
            val allServices: ArrayList<TransferService> =
                Gson().fromJson(servicesString, object : TypeToken<ArrayList<TransferService>>() {}.type)
                    ?: arrayListOf()
            val hotelsString = PrefsManager.get().getString("PREF_ALL_HOTELS", "")
            val allHotels: ArrayList<Hotel> =
                Gson().fromJson(hotelsString, object : TypeToken<ArrayList<Hotel>>() {}.type) ?: arrayListOf()

            // Only when both stored lists are empty does the error message appear; if either has
            // items, the normal result path is used.
            if (allServices.isEmpty() && allHotels.isEmpty()) {
                setLoading(false)
                setChildViews(true)
            } else {
                itinerariesReceived(services = allServices, hotels = allHotels)
            }
        }
    }

    /**
     * With no adapter yet, isError picks the message: cannot connect or no itinerary found. With
     * an adapter, the itinerary child stays shown whatever the outcome.
     */
    private fun setChildViews(isError: Boolean) {
        if (itineraryAdapter == null) {
            if (isError) {
                requireView().findViewById<NoDataFoundView>(R.id.noDataFound)?.let {
                    it.setMessageWithImage(
                        getString(R.string.error_cannot_connect),
                        R.drawable.ic_no_network
                    )
                }
            } else {
                requireView().findViewById<NoDataFoundView>(R.id.noDataFound)?.let {
                    it.setMessageWithImage(
                        getString(R.string.itinerary_message_no_itinerary_found),
                        R.drawable.ic_no_data
                    )
                }
            }
            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher)?.displayedChild =
                CHILD_NO_DATA_FOUND
        } else {
            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher)?.displayedChild = CHILD_ITINERARY
        }
    }

    /**
     * Worked example: 0 hotels and 3 services build both tabs with an empty hotels tab, then jump
     * to page 1. With both lists empty and no adapter, setChildViews shows the no-itinerary
     * message.
     */
    override fun itinerariesReceived(
        hotels: ArrayList<Hotel>,
        services: ArrayList<TransferService>
    ) {
        isRefresh = false
        if (hotels.isNotEmpty() || services.isNotEmpty()) {
            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher)?.displayedChild = CHILD_ITINERARY

            // The hotels fragment is added at index 0 and the services fragment at index 1; the
            // update branch below depends on that order.
            if (itineraryAdapter == null) {
                itineraryAdapter =
                    GeneralFragmentPagerAdapter(childFragmentManager)
                itineraryAdapter?.addFragment(HotelsFragment.newInstance(hotels), getString(R.string.itinerary_label_hotels))
                itineraryAdapter?.addFragment(ServicesFragment.newInstance(services), getString(R.string.itinerary_label_services))
                requireView().findViewById<ViewPager>(R.id.viewPager1)?.adapter = itineraryAdapter
                requireView().findViewById<TabLayout>(R.id.tabLayout)
                    ?.setupWithViewPager(requireView().findViewById(R.id.viewPager1))

                // Called after setupWithViewPager because the tab views it styles exist only after
                // that call.
                setTabsColor()

            } else {
                (itineraryAdapter?.getItem(0) as? HotelsFragment)?.addHotels(hotels)
                (itineraryAdapter?.getItem(1) as? ServicesFragment)?.addServices(services)
            }
        }

        setChildViews(isError = false)
        if (hotels.isEmpty()) {
            requireView().findViewById<ViewPager>(R.id.viewPager1)?.currentItem = 1
        }
        // When both lists are empty, both assignments run and the pager ends on page 0.
        if (services.isEmpty()) {
            requireView().findViewById<ViewPager>(R.id.viewPager1)?.currentItem = 0
        }
    }

    /**
     * Applies the same language-dependent backgrounds as onTabSelected, but always marks the first
     * tab selected.
     */
    private fun setTabsColor() {
        view?.let {
            it.context?.let { mContext ->
                val tab1 =
                    (requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup)
                        .getChildAt(0)
                val tab2 = (requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup)
                    .getChildAt(1)
                if (PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en") == "en") {
                    tab1.background =
                        (ContextCompat.getDrawable(mContext, R.drawable.selector_tab_left))
                    tab2.background =
                        (ContextCompat.getDrawable(mContext, R.drawable.selector_tab_right))
                } else {
                    tab1.background =
                        (ContextCompat.getDrawable(mContext, R.drawable.selector_tab_right))
                    tab2.background =
                        (ContextCompat.getDrawable(mContext, R.drawable.selector_tab_left))
                }

                tab1.isSelected = true
                tab2.isSelected = false
            }
        }
    }

    /**
     * The error is shown through the activity first; the child view then falls back only when no
     * adapter exists.
     */
    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
        isRefresh = false
        activity?.displayApiError(errorMessage, statusCode)
        setChildViews(isError = true)
    }

    override fun apiFailure() {
        isRefresh = false
        setChildViews(isError = true)
    }

    /**
     * While isRefresh is false, every call hides the dialog, including a request to show it.
     */
    override fun setLoading(isLoading: Boolean) {
        if (isRefresh)
            loadingDialog?.setLoading(isLoading)
        else
            loadingDialog?.setLoading(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached so that presenter callbacks arriving after the view is gone are not delivered
        // to it.
        presenter.detachView()
        activity?.unregisterReceiver(receiver)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Passes true only while the pager is idle, not during a drag or settle.
        enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
    }


    private fun enableDisableSwipeRefresh(enable: Boolean) {
    }
}
