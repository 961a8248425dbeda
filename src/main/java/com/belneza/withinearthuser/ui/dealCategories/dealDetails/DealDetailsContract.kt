/*
 * Defines how the deal details screen and its presenter talk: the presenter fetches a deal coupon,
 * and the view gets back loading, HTTP error, failure and coupon callbacks.
 */
package com.belneza.withinearthuser.ui.dealCategories.dealDetails

import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView
import okhttp3.ResponseBody

interface DealDetailsContract {
    interface View : BaseView {
        fun setLoading(isLoading: Boolean)
        fun apiError(errorMessage: ResponseBody?, statusCode: Int)
        fun apiFailure()

        fun couponReceived(code: String)
    }

    interface Presenter : BasePresenter<DealDetailsContract.View> {
        fun getDealCoupon(dealId: String, fileNumber: String, vendorCode: String)
    }
}
