/*
 * Fetches a USD-keyed quote table, keeps it, and turns it into rates for whichever country the
 * fragment selects. getCurrencyValues sends the request and, on success, stores the body and shows
 * the currency of the first country code. changeSelectedCountry later reuses the stored table
 * without making a new request. displayCurrencyInfoForLocale maps a country code to its currency,
 * then builds the base rate and a fixed list of fourteen rates and passes them to the view. Each
 * rate is the ratio of two quotes from the stored table.
 */
package com.belneza.withinearthuser.ui.travelTips.currencyExchange

import android.os.Build

import com.belneza.withinearthuser.models.travelTips.CurrencyExchange
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.Currency
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * countryCodes is indexed by popup position, so it must not be empty and must line up with the
 * fragment's label array.
 */
class CurrencyExchangePresenter(val countryCodes: Array<String>, private val defaultNetCountry: String?)
    : BasePresenterImpl<CurrencyExchangeContract.View>(), CurrencyExchangeContract.Presenter {

    /**
     * Set while a request is in flight, so a second getCurrencyValues call made in that time
     * returns at once; both callbacks clear it.
     */
    private var isLoading = false
    // Keep a local copy of api response
    private var jsonCurrencyData: JsonObject? = JsonObject()
    /**
     * Currency code of the last chosen country. getOthersCurrency reads this field for the target
     * quote, so it is set before any rate is built.
     */
    private var currencySelected: String? = null

    override fun getCurrencyValues() {
        if (isLoading) {
            return
        }
        isLoading = true

        // The reply is read as a "quotes" object whose keys are "USD" followed by a currency code.
        RetrofitClient.api.currencyExchange("YOUR_ACCESS_KEY", "USD", 1)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>) {
                        isLoading = false
                        // Only a successful response replaces the table, and the selection then
                        // resets to countryCodes[0]. A success with no body stores null, and every
                        // quote afterwards reads as 0.0.
                        if (response.isSuccessful) {
                            jsonCurrencyData = response.body()
                            // Show details for default country
                            displayCurrencyInfoForLocale(Locale("", countryCodes[0]))
                        } else {
                            // Show error dialog
                            view?.apiError(response.errorBody(), response.code())
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                        // A failure leaves the previous table in place, so later country changes
                        // still use the old quotes.
                        isLoading = false
                        // Api failure
                        view?.apiFailure()
                    }
                })
    }

    override fun changeSelectedCountry(countryPosition: Int) {
        // Display new result
        displayCurrencyInfoForLocale(Locale("", countryCodes[countryPosition]))
    }

    /**
     * Helper method to display currency correspondig to locale code
     */
    private fun displayCurrencyInfoForLocale(locale: Locale) {
        // Currency.getInstance returns null for a country with no currency but throws for an
        // unsupported country code, so only the first case reaches the toast below.
        val currencyInstance = Currency.getInstance(locale)
        currencySelected = currencyInstance?.currencyCode
        if (currencySelected == null) {
            // Show toast for invalid locale
            view?.currencyNotFoundError()
            return
        } else {
            // Got the locale, now parse api response
            val myCurrency = Currency.getInstance(Locale("es", "MY"))
            // Current currency will be in USD, lets replace it with MYR
            val currencyToUse = if (myCurrency?.currencyCode == null) {
                "MYR"
            } else {
                // Falls back to "MYR" when that locale yields no currency code.
                myCurrency.currencyCode
            }
            // Gives how many units of the selected currency match one base unit. For example,
            // quotes USDMYR 4.0 and USDEUR 0.8 give 0.8 / 4.0 = 0.20.
            val baseCurrencyValue = getOthersCurrency(currencyToUse, currencySelected!!).value
            // Currency.getDisplayName is used only from KitKat on; older devices get the ISO code
            // alone.
            val selectCountryText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                "${currencyInstance.displayName} (${currencyInstance.currencyCode})"
            } else {
                currencyInstance.currencyCode
            }
            val selectedCountryText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                currencyInstance.displayName
            } else {
                currencyInstance.currencyCode
            }

            // Prepare list
            val currencyList = ArrayList<CurrencyExchange>()

            // The list always holds these fourteen codes in this order, including the selected
            // currency itself, which comes out as 1.00 when its quote exists.
            currencyList.add(getOthersCurrency("USD", currencySelected!!))
            currencyList.add(getOthersCurrency("GBP", currencySelected!!))
            currencyList.add(getOthersCurrency("MYR", currencySelected!!))
            currencyList.add(getOthersCurrency("IDR", currencySelected!!))
            currencyList.add(getOthersCurrency("EGP", currencySelected!!))
            currencyList.add(getOthersCurrency("TRY", currencySelected!!))
            currencyList.add(getOthersCurrency("QAR", currencySelected!!))
            currencyList.add(getOthersCurrency("BHD", currencySelected!!))
            currencyList.add(getOthersCurrency("JOD", currencySelected!!))
            currencyList.add(getOthersCurrency("AED", currencySelected!!))
            currencyList.add(getOthersCurrency("OMR", currencySelected!!))
            currencyList.add(getOthersCurrency("EUR", currencySelected!!))
            currencyList.add(getOthersCurrency("KWD", currencySelected!!))
            currencyList.add(getOthersCurrency("SAR", currencySelected!!))

            // Send it to view
            view?.currencyValuesReceived(baseCurrencyValue, selectCountryText, selectedCountryText, currencyList)
        }
    }

    /**
     * Method to get currency details from @jsonCurrencyData
     */
    private fun getOthersCurrency(sourceCurrency: String, selectedCurrency: String): CurrencyExchange {
        // Both lookups fall back to 0.0 when the table, the quotes object or the key is missing.
        val value = jsonCurrencyData?.get("quotes")?.asJsonObject?.get("USD$currencySelected")?.asDouble ?: 0.0
        val sourceValue = jsonCurrencyData?.get("quotes")?.asJsonObject?.get("USD$sourceCurrency")?.asDouble ?: 0.0
        // The ratio converts through USD. With USDEUR 0.9 and USDGBP 0.8, getOthersCurrency("GBP",
        // "EUR") gives 1.125, which is formatted as "1.13" in the default locale's number format.
        val currencyValue = value / sourceValue

        return CurrencyExchange(sourceCurrency, selectedCurrency, String.format("%.2f", currencyValue))
    }
}
