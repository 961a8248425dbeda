/*
 * Defines how the see-all places screen and its presenter talk. The presenter loads the place
 * list, either today's suggestions or the full set, and requests booking activities by id. It
 * reports back through the View's data, loading, failure, error and booking-success callbacks.
 */
package com.belneza.withinearthuser.ui.home.seeAllPlaces

import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView
import okhttp3.ResponseBody

interface SeeAllPlacesContract {
    interface View : BaseView {
        fun dataReceived(placeList:ArrayList<DealData>)
        fun setLoading(isLoading: Boolean, isProgressDialog:Boolean)
        fun apiFailure()
        fun apiError(errorMessage: ResponseBody?, statusCode: Int)
        fun requestBookingSuccess()

    }

    interface Presenter : BasePresenter<View> {
        fun getSeeAllData(isTodaySuggestions:Boolean)
        fun requestBookingActivity(bookingActivityId:String)
    }
}
