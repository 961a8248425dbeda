/*
 * Fetches deal categories with credentials read from PrefsManager and reports the result to the
 * attached view. The isLoading flag drops new requests while one is in flight, and both callbacks
 * clear it. Each callback turns loading off before it delivers the categories, an HTTP error or a
 * failure. Every view call is a safe call, so results that arrive after detachView go nowhere.
 */
package com.belneza.withinearthuser.ui.dealCategories

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DealCategoriesPresenter : BasePresenterImpl<DealCategoriesContract.View>(), DealCategoriesContract.Presenter {

    var isLoading = false

    override fun getDealCategories() {
        // A repeat call during a request returns here without any view update.
        if (isLoading) return
        isLoading = true
        view?.setLoading(true)
        // Missing preferences fall back to empty strings, or "en" for the language.
        val fileNumber = PrefsManager.get().getString("PREF_FILE_NUMBER", "")
        val languageCode = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "")

        val call = RetrofitClient.api.deals(fileNumber, languageCode, token)

        call.enqueue(object : Callback<ApiResponse<ArrayList<DealData>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<DealData>>>?, response: Response<ApiResponse<ArrayList<DealData>>>) {
                isLoading = false
                view?.setLoading(false)
                if (response.isSuccessful) {
                    view?.apply {
                        // A successful response with no body or no data becomes an empty list,
                        // which the view shows as no deals found.
                        val dealCategories = response.body()?.data
                                ?: ArrayList()
                        dealCategoriesReceived(dealCategories)
                    }
                } else {
                    view?.apiError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<ApiResponse<ArrayList<DealData>>>?, t: Throwable) {
                isLoading = false
                view?.setLoading(false)
                view?.apiFailure()
            }
        })
    }
}
