/*
 * Defines how the deals list screen and its presenter talk: the presenter loads one page of deals
 * for a category, and the view receives the list, the loading state, HTTP errors or a failure
 * message.
 */
package com.belneza.withinearthuser.ui.dealCategories.deals

import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView
import okhttp3.ResponseBody

interface DealsContract {
    interface View : BaseView {
        fun setLoading(isLoading: Boolean)
        fun apiError(errorMessage: ResponseBody?, statusCode: Int)
        fun apiFailure(localizedMessage: String?)
        fun dealDataReceived(dealList: ArrayList<DealData>)
    }

    interface Presenter : BasePresenter<View> {
        fun getDealsData(page: Int, catId: String)
    }
}
