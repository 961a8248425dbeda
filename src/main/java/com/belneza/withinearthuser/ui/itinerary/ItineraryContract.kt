/*
 * Pairs the itinerary screen's view and presenter: getItineraries starts a fetch, and the view
 * later receives hotels and transfer services together, or an error body with its status code, or
 * a plain failure, with loading toggled around it.
 */
package com.belneza.withinearthuser.ui.itinerary

import com.belneza.withinearthuser.models.itinerary.Hotel
import com.belneza.withinearthuser.models.itinerary.TransferService
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView
import okhttp3.ResponseBody

interface ItineraryContract {

    interface View : BaseView {

        fun itinerariesReceived(hotels: ArrayList<Hotel>, services: ArrayList<TransferService>)

        fun apiError(errorMessage: ResponseBody?, statusCode: Int)

        fun apiFailure()

        fun setLoading(isLoading: Boolean)
    }

    interface Presenter : BasePresenter<View> {

        fun getItineraries()

    }
}
