/*
 * Shows the deals of one category in an endlessly scrolling list. newInstance stores the category
 * DealData as a parcelable argument. Once the view exists, the fragment attaches the presenter,
 * fills the adapter with the deals carried in that argument, and asks the presenter for more pages
 * as the user scrolls. Pages the presenter returns are appended through dealDataReceived, and the
 * presenter is detached in onDestroyView.
 */
package com.belneza.withinearthuser.ui.dealCategories.deals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.utils.InfiniteScrollListener
import kotlinx.android.synthetic.main.fragment_deals.view.*
import okhttp3.ResponseBody

class DealsFragment : Fragment(), DealsContract.View {

    /**
     * Created together with the fragment, but attached in onViewCreated and detached in
     * onDestroyView, so it follows the view's lifetime.
     */
    private val presenter: DealsContract.Presenter = DealsPresenter()
    private lateinit var dealAdapter: DealsAdapter

    companion object {

        /**
         * Bundle key under which newInstance stores the category DealData and setAdapter reads it
         * back.
         */
        const val ARG_DEAL_DATA = "ARG_DEAL_CATEGORIES"

        fun newInstance(dealData: DealData): DealsFragment {
            return DealsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_DEAL_DATA, dealData)
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        setAdapter()
    }

    private fun setAdapter() {
        val dealData: DealData? = arguments?.getParcelable(ARG_DEAL_DATA)
        // Without the argument nothing is set up and dealAdapter stays uninitialized, so a later
        // dealDataReceived would throw on the lateinit access.
        if (dealData != null) {
            dealAdapter = DealsAdapter(dealData)
            requireView().rvDeals?.layoutManager = LinearLayoutManager(activity)
            // The scroll callback requests a page only when the loaded count is a multiple of 10:
            // with 25 rows, 25 % 10 is 5 and no request is made.
            requireView().rvDeals?.adapter = dealAdapter
            // Page to load is derived from the number of loaded items, 10 per page
            requireView().rvDeals?.addOnScrollListener(InfiniteScrollListener({ val count = requireView().rvDeals?.layoutManager?.itemCount ?: 0; if (count % 10 == 0) presenter.getDealsData(count / 10, dealData.id)}, requireView().rvDeals?.layoutManager as LinearLayoutManager))

            // The first rows come from the argument itself. With 20 rows loaded, the next request
            // is for page 20 / 10 = 2.
            dealAdapter.addDeals(dealData.deals ?: emptyList())
        }
    }


    /**
     * Left empty, so this screen ignores the loading state, HTTP errors and failures that the
     * presenter reports.
     */
    override fun setLoading(isLoading: Boolean) {

    }

    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {

    }

    override fun apiFailure(localizedMessage: String?) {

    }

    /**
     * Each page the presenter returns is appended after the rows already shown.
     */
    override fun dealDataReceived(dealList: ArrayList<DealData>) {
        dealAdapter.addDeals(dealList)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }
}
