/*
 * Defines the view and presenter pair for service details. The presenter requests a detail by
 * service id. The view receives the loading state and then one of three things: the detail
 * (possibly null), an HTTP error body with its status code, or a failure notice.
 */
package com.belneza.withinearthuser.ui.itinerary.services

import com.belneza.withinearthuser.models.itinerary.ServiceTransferDetail
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView

import okhttp3.ResponseBody

interface ServicesContract {

    interface View : BaseView {

        fun apiError(errorMessage: ResponseBody?, statusCode: Int)

        fun apiFailure()

        fun serviceDetail(service: ServiceTransferDetail?)

        fun setLoading(isLoading: Boolean)

    }

    interface Presenter : BasePresenter<View> {

        fun getServiceDetail(serviceId: String)

    }
}
