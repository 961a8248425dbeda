/*
 * Defines the deal-categories screen: the presenter fetches categories, and the view receives the
 * loading state, the category list, a network failure or an HTTP error.
 */
package com.belneza.withinearthuser.ui.dealCategories

import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView

import okhttp3.ResponseBody

interface DealCategoriesContract {

    interface View : BaseView {
        fun setLoading(isLoading: Boolean)
        fun dealCategoriesReceived(dealCategories: ArrayList<DealData>)
        fun apiFailure()
        fun apiError(errorBody: ResponseBody?, statusCode: Int)
    }

    interface Presenter : BasePresenter<View> {
        fun getDealCategories()
    }

}
