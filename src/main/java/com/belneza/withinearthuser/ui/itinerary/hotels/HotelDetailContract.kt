/*
 * Links the hotel detail screen to its presenter, which fetches one service by id and reports
 * loading, the result, HTTP errors or failures back to the view.
 */
package com.belneza.withinearthuser.ui.itinerary.hotels

import com.belneza.withinearthuser.models.itinerary.HotelDetail
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView

import okhttp3.ResponseBody

interface HotelDetailContract {

    interface View : BaseView {
        fun apiFailure()
        fun apiError(errorMessage: ResponseBody?, statusCode: Int)
        fun setLoading(isLoading: Boolean)
        /**
         * Gets null when the response has no body or no data.
         */
        fun hotelDetail(service: HotelDetail?)
    }

    interface Presenter : BasePresenter<View> {
        fun getServiceDetail(serviceId: String)
    }
}
