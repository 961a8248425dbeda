/*
 * MVP contract for the home screen. The presenter fetches home data and sends booking requests.
 * The view gets loading state, the built list of sections, agent details, and either success, an
 * API error with its status code, or a failure.
 */
package com.belneza.withinearthuser.ui.home

import com.belneza.withinearthuser.models.home.HomeItem
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView
import okhttp3.ResponseBody

interface HomeContract {
    interface View : BaseView {
        /**
         * The second flag picks dialog-style loading instead of inline loading.
         */
        fun setLoading(isLoading: Boolean, isDialogLoading: Boolean)
        fun apiError(errorMessage: ResponseBody?, statusCode: Int)
        fun setAgentDetails(agentName: String?, agentImage: String?)
        fun homeDataReceived(homeItems: ArrayList<HomeItem>)
        fun apiFailure()
        fun requestBookingSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun requestBookingActivity(bookingActivityId: String, activityId: String?)
        fun getHomeData()
    }
}
