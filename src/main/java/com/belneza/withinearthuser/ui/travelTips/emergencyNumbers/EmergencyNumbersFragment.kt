/*
 * Shows emergency numbers in a list that it fetches through the presenter, and switches a
 * ViewSwitcher between that list and a no-data view. On view creation it attaches itself to the
 * presenter, wires the no-data view's refresh button to fetch again, sets up the adapter and then
 * starts the first fetch. Every presenter callback, and the offline path, ends in setChildViews,
 * which picks the shown child from how many items the adapter holds. The presenter is detached
 * when the view is destroyed.
 */
package com.belneza.withinearthuser.ui.travelTips.emergencyNumbers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.travelTips.EmergencyNumber
import com.belneza.withinearthuser.ui.customViews.NoDataFoundView
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.isNetworkActiveWithMessage
import okhttp3.ResponseBody

/**
 * Fragment for displaying emergency numbers
 */
class EmergencyNumbersFragment : Fragment(), EmergencyNumbersContract.View {

    private lateinit var adapter: EmergencyNumbersAdapter

    companion object {

        /**
         * Child indexes of the ViewSwitcher in the layout: the list is at 0 and the no-data view
         * is at 1.
         */
        private const val CHILD_EMERGENCY_NUMBERS = 0
        private const val CHILD_NO_DATA_FOUND = 1
    }

    private val presenter = EmergencyNumbersPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_emergency_numbers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.attachView(this)

        requireView().findViewById<NoDataFoundView>(R.id.noEmergencyNumbersFound).setListener(object : NoDataFoundView.OnRefreshClickListener {

            override fun onRefreshClicked() {

                getEmergencyNumbers()
            }
        })

        // Must run before the fetch, because a failed network check sends setChildViews straight
        // into reading the lateinit adapter.
        setAdapter()

        getEmergencyNumbers()
    }


    private fun setAdapter() {

        adapter = EmergencyNumbersAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvEmergencyNumbers).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvEmergencyNumbers).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvEmergencyNumbers).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvEmergencyNumbers).isFocusableInTouchMode = false
    }

    /**
     * Method to make an API call to get emergency numbers
     */
    private fun getEmergencyNumbers() {

        // With no host activity or a failed network check, no request is made and the error state
        // is shown instead.
        if (activity != null && isNetworkActiveWithMessage(activity!!)) {

            presenter.getEmergencyNumbers()

        } else {

            setChildViews(true)
        }
    }

    private fun setChildViews(isError: Boolean) {

        // Any loaded items keep the list on screen, so a failed refresh after an earlier success
        // leaves the old numbers visible; only an empty adapter shows the message, and isError
        // chooses which one.
        if (adapter.itemCount == 0) {

            if (isError) {

                requireView().findViewById<NoDataFoundView>(R.id.noEmergencyNumbersFound).setMessage(getString(R.string.error_cannot_connect))

            } else {

                requireView().findViewById<NoDataFoundView>(R.id.noEmergencyNumbersFound).setMessage(getString(R.string.emergency_numbers_message_no_numbers_found))
            }

            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher).displayedChild = CHILD_NO_DATA_FOUND

        } else {

            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher).displayedChild = CHILD_EMERGENCY_NUMBERS
        }
    }

    /**
     * Method to be called once emergency numbers list is got from API
     */
    override fun emergencyNumbersReceived(emergencyNumbers: ArrayList<EmergencyNumber>) {

        // An empty result adds nothing, so if the adapter is still empty, setChildViews falls back
        // to the no-numbers message.
        if (emergencyNumbers.isNotEmpty()) {

            requireView().findViewById<RecyclerView>(R.id.rvEmergencyNumbers).visibility = View.VISIBLE
            requireView().findViewById<NoDataFoundView>(R.id.noEmergencyNumbersFound).visibility = View.GONE
            adapter.addEmergencyNumbers(emergencyNumbers)
        }

        setChildViews(false)
    }

    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {

        if (activity != null) {

            displayApiError(activity!!, errorMessage, statusCode)
        }

        setChildViews(true)
    }

    override fun apiFailure() {

        setChildViews(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        presenter.detachView()
        // Clears the refresh listener so the no-data view stops calling back into this fragment.
        requireView().findViewById<NoDataFoundView>(R.id.noEmergencyNumbersFound).setListener(null)
    }
}
