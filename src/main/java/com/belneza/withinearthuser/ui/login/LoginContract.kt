/*
 * Declares the login screen's view and presenter pair. Through the View methods, the presenter
 * reports the login outcome: success, an error with its response body and status code, a general
 * failure, or an empty file number. It also switches the loading spinner on and off through
 * setLoading. The remaining View methods receive emergency numbers, itineraries, deal categories
 * and item details, matching the Presenter's fetch methods, which take city or service ids.
 */
package com.belneza.withinearthuser.ui.login

import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.models.itinerary.Hotel
import com.belneza.withinearthuser.models.itinerary.HotelDetail
import com.belneza.withinearthuser.models.itinerary.ServiceTransferDetail
import com.belneza.withinearthuser.models.itinerary.TransferService
import com.belneza.withinearthuser.models.travelTips.EmergencyNumber
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView

import okhttp3.ResponseBody

interface LoginContract {
    interface View : BaseView {
        fun loginSuccess()
        fun loginError(errorBody: ResponseBody?, statusCode: Int)
        fun loginFailure()
        fun fileNumberEmpty()
        fun setLoading(isLoading: Boolean)

        fun emergencyNumbersReceived(emergencyNumbers: ArrayList<EmergencyNumber>)
        fun itinerariesReceived(hotels: ArrayList<Hotel>, services: ArrayList<TransferService>)
        fun dealCategoriesReceived(dealCategories: ArrayList<DealData>)
        fun serviceDetail(service: ServiceTransferDetail?)
        fun hotelDetail(service: HotelDetail?)
        fun dataReceived(adviceList: ArrayList<EmergencyNumber>)

    }

    interface Presenter : BasePresenter<View> {
        /**
         * LoginActivity passes the trimmed file number and the device's ANDROID_ID.
         */
        fun performLogin(fileNumber: String, deviceId: String)
        fun getEmergencyNumbers(cityId: String)

        fun getItineraries()

        fun getDealCategories(cityId: String)

        fun getServiceTransfersDetail(serviceId: String)

        fun getServiceDetail(serviceId: String)

        fun getTravelAdvice(cityId: String)

    }
}
