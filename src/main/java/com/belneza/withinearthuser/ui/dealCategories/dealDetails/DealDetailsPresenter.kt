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
        val view = getView()
        view?.setLoading(true)

        // The API takes fileNumber before dealId, unlike this method. Language falls back to "en"
        // when the preference is unset.
        val call = RetrofitClient.getApi().getDealCoupon(fileNumber, dealId, vendorCode,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"), PrefsManager.get().getString("PREF_API_TOKEN", ""))

        call.enqueue(object : Callback<ApiResponse> {
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                // Cleared before the result is checked, so loading stops on success and on error
                // alike.
                getView()?.setLoading(false)
                if (response.isSuccessful) {
                    // The view is fetched again in each callback because it may have detached
                    // while the call ran.
                    getView()?.run {

                        // Unchecked cast: a null body or null data gives an empty coupon, but data
                        // of another type throws ClassCastException.
                        val code = response.body()?.data as DealCoupon?
                        couponReceived(code?.coupon?:"")
                    }
                } else {
                    getView()?.apiError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                getView()?.setLoading(false)

                getView()?.apiFailure()
            }


        })

    }

}
