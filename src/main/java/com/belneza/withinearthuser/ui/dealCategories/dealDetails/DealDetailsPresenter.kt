/*
 * Fetches a deal coupon over Retrofit and reports the outcome to the attached view. getDealCoupon
 * turns loading on and sends the request with the stored language code (default "en") and API
 * token. The callback turns loading off before delivering the coupon, the HTTP error body and
 * code, or a failure. Every view call is null-safe, so a response that arrives when no view is
 * attached is dropped.
 */
package com.belneza.withinearthuser.ui.dealCategories.dealDetails

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.deals.DealCoupon
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DealDetailsPresenter : BasePresenterImpl<DealDetailsContract.View>(),
        DealDetailsContract.Presenter {


    override fun getDealCoupon(dealId: String, fileNumber: String, vendorCode: String) {
        view?.setLoading(true)

        // The API call takes fileNumber first, then dealId, then vendorCode, the language code and
        // the token.
        val call = RetrofitClient.api.getDealCoupon(fileNumber, dealId, vendorCode,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"), PrefsManager.get().getString("PREF_API_TOKEN", ""))

        call.enqueue(object : Callback<ApiResponse<DealCoupon>> {
            override fun onResponse(call: Call<ApiResponse<DealCoupon>>, response: Response<ApiResponse<DealCoupon>>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    view?.run {

                        // A null body or null data gives an empty coupon.
                        couponReceived(response.body()?.data?.coupon?:"")
                    }
                } else {
                    // A non-2xx response hands the raw error body and status code to the view,
                    // which does the parsing.
                    view?.apiError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<ApiResponse<DealCoupon>>, t: Throwable) {
                view?.setLoading(false)

                view?.apiFailure()
            }


        })

    }

}
