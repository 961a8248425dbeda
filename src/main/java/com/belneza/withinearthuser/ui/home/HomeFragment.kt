/*
 * Shows the home screen: a list of home items loaded through a presenter, a language toggle, and a
 * support popup for calling or chatting. onViewCreated wires listeners and attaches this view to
 * the presenter before requesting data, so the presenter's callbacks (setLoading,
 * homeDataReceived, apiError, apiFailure, setAgentDetails) can reach it. Swipe-to-refresh, the
 * no-data retry button and a "ServicesUpdate" broadcast all trigger reloads, whose results go into
 * HomeAdapter while a ViewSwitcher flips between the list and an empty state. Language choice is
 * stored in PrefsManager and applied by restarting MainActivity, and the host activity must
 * implement OnAgentDetailsReceived.
 */
package com.belneza.withinearthuser.ui.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.Login
import com.belneza.withinearthuser.models.home.HomeItem
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.ui.customViews.NoDataFoundView
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.utils.IntentActionUtils
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.isNetworkActiveWithMessage
import com.zopim.android.sdk.api.ZopimChat
import com.zopim.android.sdk.model.VisitorInfo
import com.zopim.android.sdk.prechat.ZopimChatActivity

import okhttp3.ResponseBody

/**
 * A simple [Fragment] subclass showing the home items.
 */
class HomeFragment : Fragment(), HomeContract.View, PlacesAdapter.OnRequestBookingClick, View.OnClickListener {


    /**
     * Last list delivered by homeDataReceived; each delivery replaces the reference rather than
     * merging.
     */
    private var homeItems: ArrayList<HomeItem> = ArrayList()
    private lateinit var homeAdapter: HomeAdapter
    /**
     * Lives as long as the fragment; attached in setListener and detached in onDestroyView, so
     * each new view re-attaches the same presenter.
     */
    private val presenter: HomeContract.Presenter = HomePresenter()
    /**
     * Assigned in onAttach by casting the host context; a host that does not implement the
     * interface fails there with a ClassCastException.
     */
    private lateinit var onAgentDetailsReceived: OnAgentDetailsReceived
    /**
     * Created in onViewCreated; setLoading and onDestroyView read it, so neither may run before
     * the view exists.
     */
    private lateinit var loadingDialog: LoadingDialog

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(view.context)
        // Order matters: setListener attaches the presenter before getHomeData uses it, and
        // setupHomeRecycler must create homeAdapter first because the offline branch reads its
        // itemCount.
        setListener()
        setupHomeRecycler()
        getHomeData()
        setViews()
        // Registered on every view creation but unregistered only in onDestroy.
        activity?.registerReceiver(receiver, IntentFilter("ServicesUpdate"))

    }

    private fun setViews() {
        val arrayLanguages = resources.getStringArray(R.array.language_names)
        val currentLang = PrefsManager.get().getString("PREF_LANGUAGE", "en")
        // Round crop with a dark gray placeholder and error image for the flag icon.
        var reqOptions = RequestOptions().apply {
            circleCrop()
            diskCacheStrategy(DiskCacheStrategy.DATA)
            placeholder(android.R.color.darker_gray)
            error(android.R.color.darker_gray)
        }
        // When the stored language name equals the second entry of language_names, the uk flag and
        // the _ar bottom background are shown; any other value, including the "en" default, shows
        // the saudi flag with the layout's own background.
        if (currentLang == arrayLanguages[1]){

            Glide.with(requireActivity()).asDrawable()
                    .load(R.drawable.uk)
                    .apply(reqOptions)
                    .into(requireView().findViewById(R.id.ivLang));
            requireView().findViewById<RelativeLayout>(R.id.rlBottom)?.setBackgroundResource(R.drawable.background_triangle_ar)
        }else{
            Glide.with(requireActivity()).asDrawable()
                    .load(R.drawable.saudi)
                    .apply(reqOptions)
                    .into(requireView().findViewById(R.id.ivLang));
        }
    }

    private fun setListener() {
        requireView().findViewById<ImageView>(R.id.ivLang)?.setOnClickListener(this@HomeFragment)
        requireView().findViewById<RelativeLayout>(R.id.rlBottom)?.setOnClickListener(this@HomeFragment)

        presenter?.attachView(this@HomeFragment)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getHomeData()
            }
        });
        requireView().findViewById<NoDataFoundView>(R.id.noDataFound)?.setListener(object : NoDataFoundView.OnRefreshClickListener {
            override fun onRefreshClicked() {
                getHomeData()
            }
        })
    }

    private fun setupHomeRecycler() {
        homeAdapter = HomeAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvHome)?.layoutManager = LinearLayoutManager(this@HomeFragment.activity)
        requireView().findViewById<RecyclerView>(R.id.rvHome)?.adapter = homeAdapter
        // A null animator disables item change animations when addItems refreshes the list.
        requireView().findViewById<RecyclerView>(R.id.rvHome)?.itemAnimator = null
        // The list does not take part in nested scrolling, so an enclosing scroll container
        // handles the scroll.
        requireView().findViewById<RecyclerView>(R.id.rvHome)?.isNestedScrollingEnabled = false


    }

    private fun getHomeData() {

        // The presenter is called only when the fragment is attached and the network check passes.
        if (activity != null && isNetworkActiveWithMessage(activity!!)) {
            presenter?.getHomeData()
        } else {
            // Offline: stops the swipe spinner and shows the error state only if nothing is listed
            // yet; items already shown stay visible.
            setLoading(false, false)
            checkForNoData(true)
        }
    }

    private fun checkForNoData(isError: Boolean) {
        // The empty state depends on the adapter, not the result; e.g. a failed refresh with 5
        // items listed keeps the switcher on child 0, the list.
        if (homeAdapter.itemCount == 0) {

            if (isError) {
                requireView().findViewById<NoDataFoundView>(R.id.noDataFound)?.setMessageWithImage(getString(R.string.error_cannot_connect),
                        R.drawable.ic_no_network)
            } else {
                requireView().findViewById<NoDataFoundView>(R.id.noDataFound)?.setMessageWithImage(getString(R.string.message_no_data_found),
                        R.drawable.ic_no_data)
            }
            // These indices must match the order of the ViewSwitcher's children in the layout.
            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher)?.displayedChild = CHILD_NO_DATA_FOUND
        } else {
            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher)?.displayedChild = CHILD_RECYCLER
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivLang ->{
                changeLanguage()
            }
            R.id.rlBottom ->{
                showPopupForSupport(v)
            }
        }
    }

    private fun showPopupForSupport(view: View) {

        val popup = PopupMenu(activity as Activity, view)
        popup.inflate(R.menu.menu_support_options)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener{
            override fun onMenuItemClick(menuItem: MenuItem?): Boolean {

                // Throws if the menu delivers a null item.
                when(menuItem!!.itemId){
                    R.id.menu_call ->{
                        // Falls back to an empty number when none is stored.
                        IntentActionUtils.dialPhone(view.context, PrefsManager.get().getString("PREF_SUPPORT_NUMBER", ""))
                    }
                    R.id.menu_chat ->{
                        if(activity!=null&&isNetworkActiveWithMessage(activity!!)){

                            // The stored profile may be absent; name and phone then fall back to
                            // empty strings.
                            val loggedInUser = PrefsManager.get().getObject<Login>("PREF_USER_PROFILE", Login::class.java)

                            var userData = VisitorInfo.Builder()
                                    .name(loggedInUser?.firstName ?: "")
                                    .email("")
                                    .phoneNumber(loggedInUser?.contact?:"")
                                    .build()

                            val arrayLanguages = resources.getStringArray(R.array.language_names)
                            val langCode = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")

                            // Support chat is only offered in English; switch language and restart first
                            if (langCode == "ar") {
                                // In this branch the chat is not opened; only preferences change
                                // and the activity restarts.
                                PrefsManager.get().save("isSupport", true)
                                PrefsManager.get().save("PREF_LANGUAGE_CODE",  "en")
                                PrefsManager.get().save("PREF_LANGUAGE", arrayLanguages[0])
                                startActivity(Intent(requireActivity(), MainActivity::class.java))
                                activity?.finish()
                            }else{
                                // Visitor info is set before the chat activity starts so the
                                // session carries the user's name and phone.
                                ZopimChat.setVisitorInfo(userData)
                                startActivity(Intent(requireActivity(), ZopimChatActivity::class.java))
                            }
                        }
                    }
                }
                // Returns true for every item, marking the click as handled even for unknown ids.
                return true
            }


        })
        popup.show()
    }

    /**
     * Toggles between the first two entries of language_codes and language_names: if the current
     * code equals codes[0] it switches to index 1, otherwise (any other code) to index 0.
     * Restarting MainActivity and finishing the current one lets the new preference take effect on
     * recreation.
     */
    private fun changeLanguage() {
        val arrayLanguages = resources.getStringArray(R.array.language_names)
        val languageCodes = resources.getStringArray(R.array.language_codes)
        if (PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en") == languageCodes[0]) {
            PrefsManager.get().save("PREF_LANGUAGE_CODE", languageCodes[1])
            PrefsManager.get().save("PREF_LANGUAGE", arrayLanguages[1])
        } else {
            PrefsManager.get().save("PREF_LANGUAGE_CODE", languageCodes[0])
            PrefsManager.get().save("PREF_LANGUAGE", arrayLanguages[0])
        }
        startActivity(Intent(requireActivity(), MainActivity::class.java))
        activity?.finish()
    }

    override fun homeDataReceived(homeItems: ArrayList<HomeItem>) {
        // Stores the list, hands it to the adapter, notifies the host through agentData, then
        // updates the switcher with isError false so an empty result shows the no-data message
        // rather than the connection error.
        this.homeItems = homeItems
        homeAdapter?.addItems(homeItems)
        onAgentDetailsReceived?.agentData()
        checkForNoData(false)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Reloads only while the fragment is visible, calling the presenter directly without
            // the network check that getHomeData performs.
            if (this@HomeFragment.isVisible) {
                presenter?.getHomeData()
            }
        }
    }

    override fun setLoading(isLoading: Boolean, isDialogLoading: Boolean) {
        // isDialogLoading selects the target: true drives the modal dialog, false the
        // swipe-refresh spinner.
        if (isDialogLoading) loadingDialog.setLoading(isLoading)
        else requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = isLoading
    }

    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
        // Runs first so an empty list switches to the connection-error state before the API error
        // is displayed.
        checkForNoData(true)
        activity?.displayApiError(errorMessage, statusCode)
    }

    override fun apiFailure() = checkForNoData(true)

    override fun setAgentDetails(agentName: String?, agentImage: String?) {
        val reqOptions = RequestOptions().apply {
            diskCacheStrategy(DiskCacheStrategy.DATA)
            placeholder(R.mipmap.ic_launcher)
        }

        // Absolute http or https URLs load as given; any other value is treated as a path and
        // appended to a fixed base address.
        if (agentImage != null && (agentImage.startsWith("https://") || agentImage.startsWith("http://")))
            Glide.with(requireActivity()).asDrawable()
                    .load(agentImage)
                    .apply(reqOptions)
                    .into(requireView().findViewById(R.id.ivtitle));
        else
            Glide.with(requireActivity()).asDrawable()
                    .load("https://agents.example/image" + agentImage)
                    .apply(reqOptions)
                    .into(requireView().findViewById(R.id.ivtitle));

        requireView().findViewById<TextView>(R.id.tvTitle)?.text = agentName
    }

    override fun requestBookingSuccess() {
        Toast.makeText(requireActivity(), getString(R.string.home_booking_request_msg), Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching stops later presenter callbacks from reaching a destroyed view; the dialog is
        // also dismissed so it does not outlive the view.
        presenter?.detachView()
        loadingDialog.setLoading(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration made in onViewCreated.
        activity?.unregisterReceiver(receiver)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Uses the fragment's context (the host activity) rather than the parameter for the cast.
        onAgentDetailsReceived = context as OnAgentDetailsReceived
    }

    companion object {
        /**
         * Child indices of the ViewSwitcher used by checkForNoData.
         */
        private const val CHILD_RECYCLER = 0
        private const val CHILD_NO_DATA_FOUND = 1
    }

    /**
     * Implemented by the host activity; called after each successful home data load.
     */
    interface OnAgentDetailsReceived {
        fun agentData()
    }

    override fun onClicked(bookingId: String?) {
    }


}
