/*
 * Defines the presenter and view roles for the currency exchange screen. The presenter loads
 * currency values and changes the selected country by position, and the view receives either the
 * values or one of three failure callbacks.
 */
package com.belneza.withinearthuser.ui.travelTips.currencyExchange

import com.belneza.withinearthuser.models.travelTips.CurrencyExchange
import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView

import okhttp3.ResponseBody

interface CurrencyExchangeContract {

    interface Presenter: BasePresenter<View> {

        fun getCurrencyValues()
        fun changeSelectedCountry(countryPosition: Int)
    }

    interface View: BaseView {

        /**
         * Receives three display strings along with the list of conversions for the adapter.
         */
        fun currencyValuesReceived(
            currencyInSelectedCountry: String,
            selectCountryText: String,
            selectedCountryText: String,
            currencyList: ArrayList<CurrencyExchange>
        )

        fun apiError(errorMessage: ResponseBody?, statusCode: Int)
        fun apiFailure()
        /**
         * Takes no arguments and is kept separate from apiError and apiFailure.
         */
        fun currencyNotFoundError()
    }
}
