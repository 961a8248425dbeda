/*
 * Pairs the driver tracking screen with its presenter. The View's callbacks take the results of
 * the Presenter's requests: driver details, location polls, route JSON and errors.
 */
package com.belneza.withinearthuser.ui.home.driverTracking

import com.belneza.withinearthuser.models.DriverDetails
import com.belneza.withinearthuser.models.TrackDriver
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

interface DriverTrackingContract {

    interface View: BaseView {

        fun setLoading(isLoading: Boolean)
        fun dataServiceDriverDetails(data: DriverDetails?)
        fun apiError(errorMessage: ResponseBody?, statusCode: Int)
        fun driverTracking(data: TrackDriver?)
        @Throws(JSONException::class)
        fun polyLine(jsonRootObject: JSONObject)
        fun ratingDone()
        fun apiFailure(localizedMessage: String?)

    }

    interface Presenter: BasePresenter<View> {

        fun getServiceDriverDetails(serviceId: Int)
        fun rateDriver(driverId:String,serviceId: String,rating:String)
        /**
         * counter is the view's running fix count, sent with each poll.
         */
        fun getDriverTrackingDetails(driverId: String,counter:Int)

        /**
         * The route result arrives back at View.polyLine as a JSON object.
         */
        fun drawPolyLine(sourceLat:Double,sourceLong:Double,destLat:Double,destLong:Double)
    }
}
