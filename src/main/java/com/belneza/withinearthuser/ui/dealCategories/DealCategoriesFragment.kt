/*
 * Shows deal categories as tabs, with one DealsFragment page per category, or a no-data panel
 * inside a view switcher. The fragment attaches itself to DealCategoriesPresenter and asks for
 * categories when its view is created, when the no-data refresh or ivRefresh is tapped, and when a
 * "ServicesUpdate" broadcast arrives while it is visible. The presenter's callbacks either build a
 * new pager adapter or choose the error message. The isRefresh flag decides whether the loading
 * dialog appears.
 */
package com.belneza.withinearthuser.ui.dealCategories

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.ui.customViews.GeneralFragmentPagerAdapter
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.ui.customViews.NoDataFoundView
import com.belneza.withinearthuser.ui.dealCategories.deals.DealsFragment
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.isNetworkActiveWithMessage

import kotlinx.android.synthetic.main.fragment_deal_categories.*

import okhttp3.ResponseBody

class DealCategoriesFragment : Fragment(), DealCategoriesContract.View {

    private val presenter: DealCategoriesContract.Presenter? = DealCategoriesPresenter()
    private var loadingDialog: LoadingDialog? = null

    /**
     * This flag is set only by ivRefresh taps and cleared on every outcome, so the dialog appears
     * only for those refreshes. The presenter calls setLoading(false) before the result callback,
     * so the dialog is dismissed before the flag is cleared.
     */
    private var isRefresh = false

    companion object {
        /**
         * Child indices for viewSwitcher, chosen in updateViewStateForNoData.
         */
        const val CHILD_CATEGORIES = 0
        const val CHILD_NO_DATA_FOUND = 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deal_categories, container, false)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts that arrive while the fragment is hidden are ignored; this call goes
            // straight to the presenter without the network check.
            if (isVisible)
                presenter?.getDealCategories()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.apply {
            // The receiver is registered here and unregistered in onDestroyView, so it is active
            // for as long as the view exists.
            registerReceiver(receiver, IntentFilter("ServicesUpdate"))
            loadingDialog = LoadingDialog(this)
        }

        setListener()
        getDealCategories()
    }

    private fun setListener() {
        // The view is attached before the first fetch on the next lines, so the presenter's
        // callbacks have a view to reach.
        presenter?.attachView(this)
        noDataFound?.setListener(object : NoDataFoundView.OnRefreshClickListener {
            override fun onRefreshClicked() {
                getDealCategories()
            }
        })
        ivRefresh?.setOnClickListener {
            isRefresh = true
            getDealCategories()
        }
    }

    override fun setLoading(isLoading: Boolean) {
        if (isRefresh) {
            loadingDialog?.setLoading(isLoading)
        } else {
            // Without a manual refresh, any request for the dialog closes it instead.
            loadingDialog?.setLoading(false)
        }
    }

    private fun getDealCategories() {
        // When offline the presenter is not called; the screen falls back to the no-data state
        // with the connection error.
        if (activity != null && activity!!.isNetworkActiveWithMessage()) {
            presenter?.getDealCategories()
        } else {
            isRefresh = false
            updateViewStateForNoData(isError = true)
        }
    }

    private fun updateViewStateForNoData(isError: Boolean) {
        // Once the pager has an adapter, old tabs stay on screen and errors do not replace them.
        // For example, a first load that fails shows the no-network panel, while a failed refresh
        // after tabs are shown keeps the tabs.
        if (vpMain?.adapter == null) {
            viewSwitcher?.displayedChild = CHILD_NO_DATA_FOUND
            if (isError) {
                noDataFound?.setMessageWithImage(getString(R.string.error_cannot_connect),
                        R.drawable.ic_no_network)
            } else {
                noDataFound?.setMessageWithImage(getString(R.string.deal_categories_message_no_deals_discounts_found),
                        R.drawable.ic_no_data)
            }
        } else {
            viewSwitcher?.displayedChild = CHILD_CATEGORIES
        }
    }

    override fun dealCategoriesReceived(dealCategories: ArrayList<DealData>) {
        isRefresh = false
        if (dealCategories.isNotEmpty()) {
            // Each result builds a fresh adapter; its getItemId lets a page be reused where the
            // same title sits at the same position.
            val adapter = GeneralFragmentPagerAdapter(childFragmentManager)
            dealCategories.forEach {
                val fragment = DealsFragment.newInstance(it)
                // The tab title is the first translation's category name, or empty when there are
                // no translations.
                val categoryName = it.translation?.get(0)?.categoryName ?: ""
                adapter.addFragment(fragment, categoryName)
            }
            vpMain?.adapter = adapter
            tlMain?.setupWithViewPager(vpMain)
        }
        // An empty list keeps any existing adapter, so this shows either the old tabs or the
        // no-deals message.
        updateViewStateForNoData(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching stops presenter callbacks from reaching this view after it is destroyed.
        presenter?.detachView()
        noDataFound?.setListener(null)
        activity?.unregisterReceiver(receiver)
    }

    override fun apiFailure() {
        isRefresh = false
        updateViewStateForNoData(isError = true)
    }

    override fun apiError(errorBody: ResponseBody?, statusCode: Int) {
        isRefresh = false
        updateViewStateForNoData(isError = true)
        activity?.apply {
            // Besides the error panel, the activity also shows the API error details.
            displayApiError(errorBody, statusCode)
        }
    }
}
