/*
 * Shows the travel tips of one advice category. The first items come from JSON in the "data"
 * fragment argument. Swipe-to-refresh and the refresh button of the no-data view both ask the
 * presenter to refetch, and the answer is narrowed to this category's tips by matching its id. A
 * ViewSwitcher switches between the list and a message, which says either that nothing was found
 * or that the connection failed. The presenter is attached in onViewCreated and detached in
 * onDestroyView.
 */
package com.belneza.withinearthuser.ui.travelTips.travelAdvice

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.travelTips.EmergencyNumber
import com.belneza.withinearthuser.ui.customViews.NoDataFoundView
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.isNetworkActiveWithMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody

private const val TAG = "TravelAdviceFragment"

class TravelAdviceFragment : Fragment(), TravelAdviceContract.View {

    /**
     * Created together with the fragment, but it only gets a view once setListener calls
     * attachView.
     */
    private val presenter = TravelAdvicePresenter()
    private lateinit var travelAdviceAdapter: TravelAdviceAdapter

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_travel_advice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        // This must run before any callback can arrive, because checkForNoDataState reads the
        // lateinit travelAdviceAdapter that this step creates.
        setAdapter()
    }

    private fun setListener() {
        presenter.attachView(this)

        requireView().findViewById<NoDataFoundView>(R.id.noDataFound).setListener(object :
                NoDataFoundView.OnRefreshClickListener {
            override fun onRefreshClicked() {
                getTravelAdvice()
            }

        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                    getTravelAdvice()
                })
    }

    private fun setAdapter() {
        travelAdviceAdapter = TravelAdviceAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvTravelAdvice).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = travelAdviceAdapter

        }

        // The argument holds one EmergencyNumber category, not a list, so the type token is for a
        // single object.
        val type = object : TypeToken<EmergencyNumber>() {}.type

        // The advice items arrive as JSON in the fragment arguments
        val data = Gson().fromJson<EmergencyNumber>(arguments?.getString("data"
        ) ?: "", type)

        Log.d(TAG, "setAdapter: $data")


        // If parsing yields no object or the object has no travelTips, the adapter gets an empty
        // list and the no-data message is shown.
        travelAdviceAdapter.addItems(data?.travelTips ?: ArrayList())
        // Passing false picks the "no travel advice found" message rather than the network error.
        checkForNoDataState(false)
    }

    private fun getTravelAdvice() {
        // When offline, the spinner started by the swipe is stopped here, and the network error is
        // shown only if the list is empty.
        if (activity?.let { isNetworkActiveWithMessage(it) } == true)
            presenter.getTravelAdvice()
        else {
            setLoading(false)
            checkForNoDataState(true)
        }
    }

    private fun checkForNoDataState(isError: Boolean) {
        // Errors never hide items already shown: with 5 items the list stays visible, and with 0
        // items the message appropriate to isError appears.
        if (travelAdviceAdapter.itemCount == 0) {
            if (isError)
                requireView().findViewById<NoDataFoundView>(R.id.noDataFound).setMessageWithImage(
                        getString(
                                R.string.error_cannot_connect
                        ), R.drawable.ic_no_network
                )
            else
                requireView().findViewById<NoDataFoundView>(R.id.noDataFound).setMessageWithImage(
                        getString(
                                R.string.travel_advice_message_no_travel_advice_found
                        ), R.drawable.ic_no_data
                )
            // The CHILD_ constants must match the order of the ViewSwitcher's children in the
            // layout.
            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher).displayedChild =
                    CHILD_NO_DATA_FOUND
        } else
            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher).displayedChild =
                    CHILD_TRAVEL_ADVICE
    }

    override fun dataReceived(adviceList: ArrayList<EmergencyNumber>) {
        // The answer holds every category: this tab shows the tips of its own one.
        val category = Gson().fromJson(arguments?.getString("data"), EmergencyNumber::class.java)
        // If the answer holds categories with ids 1 and 3 and this tab's category has id 3, the
        // tips of category 3 are shown; if no id matches, the list becomes empty.
        travelAdviceAdapter.addItems(adviceList.firstOrNull { it.id == category?.id }?.travelTips ?: ArrayList())
        checkForNoDataState(false)
    }

    override fun apiError(errorBody: ResponseBody?, statusCode: Int) {
        // The existing list is kept if it has items; only an empty list switches to the network
        // error message.
        checkForNoDataState(true)
        activity?.let { displayApiError(it, errorBody, statusCode) }
    }

    override fun apiFailure() {
        checkForNoDataState(true)
    }

    /**
     * Called by the presenter around each request, and by getTravelAdvice directly when there is
     * no network.
     */
    override fun setLoading(isLoading: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                isLoading
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in setListener, so each new view attaches again.
        presenter.detachView()
    }


    companion object {
        /**
         * These are the indices of the ViewSwitcher children: 0 is the list and 1 is the no-data
         * view.
         */
        const val CHILD_TRAVEL_ADVICE = 0
        const val CHILD_NO_DATA_FOUND = 1
    }
}
