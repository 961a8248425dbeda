/*
 * Pairs the callbacks the travel advice screen implements with the single request its presenter
 * offers; the presenter reports loading state, the received list, HTTP errors with status code, or
 * a failed call back through View.
 */
package com.belneza.withinearthuser.ui.travelTips.travelAdvice

import com.belneza.withinearthuser.models.travelTips.EmergencyNumber
import com.belneza.withinearthuser.ui.base.BaseView
import okhttp3.ResponseBody

interface TravelAdviceContract {
    interface View : BaseView {
        fun setLoading(isLoading: Boolean)

        fun dataReceived(adviceList: ArrayList<EmergencyNumber>)

        fun apiError(errorBody: ResponseBody?, statusCode: Int)

        fun apiFailure()

    }

    interface Presenter {
        fun getTravelAdvice()
    }
}
