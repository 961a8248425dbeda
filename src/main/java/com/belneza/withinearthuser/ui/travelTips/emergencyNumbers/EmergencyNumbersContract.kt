/*
 * Pairs the presenter that fetches emergency numbers with the view that receives either the list,
 * an HTTP error body with its status code, or a request failure.
 */
package com.belneza.withinearthuser.ui.travelTips.emergencyNumbers

import com.belneza.withinearthuser.models.travelTips.EmergencyNumber
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView
import okhttp3.ResponseBody

/**
 * Contract for Emergency Numbers
 */
interface EmergencyNumbersContract {

    interface Presenter : BasePresenter<View> {

        fun getEmergencyNumbers()
    }

    interface View : BaseView {

        fun emergencyNumbersReceived(emergencyNumbers: ArrayList<EmergencyNumber>)

        fun apiError(errorMessage: ResponseBody?, statusCode: Int)

        fun apiFailure()
    }
}
