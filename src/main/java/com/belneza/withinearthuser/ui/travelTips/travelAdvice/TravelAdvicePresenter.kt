/*
 * Loads travel advice from the API through Retrofit, using the file number, language code and API
 * token stored in PrefsManager, and reports the outcome to the attached view. The isLoading flag
 * prevents overlapping requests. Both the response and failure callbacks clear that flag and the
 * spinner before handing over data, an HTTP error, or a failure.
 */
package com.belneza.withinearthuser.ui.travelTips.travelAdvice

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.travelTips.TravelTips
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TravelAdvicePresenter : BasePresenterImpl<TravelAdviceContract.View>(),
        TravelAdviceContract.Presenter {

    var isLoading = false

    override fun getTravelAdvice() {
        // A second refresh while a request is pending is ignored, and the spinner stays on until
        // the first request ends.
        if (isLoading) return
        isLoading = true
        view?.setLoading(true)
        // When a preference is unset, the language falls back to "en" and the other values are
        // sent empty.
        RetrofitClient.api
                .travelAdvice(
                        PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                        PrefsManager.get()
                                .getString("PREF_LANGUAGE_CODE", "en"),
                        PrefsManager.get().getString("PREF_API_TOKEN", "")
                )
                .enqueue(object : Callback<ApiResponse<TravelTips>> {
                    override fun onResponse(
                            call: Call<ApiResponse<TravelTips>>?,
                            response: Response<ApiResponse<TravelTips>>
                    ) {
                        // The flag is cleared before notifying the view, so a refresh triggered
                        // from the callback is not blocked.
                        isLoading = false
                        view?.setLoading(false)
                        // A non-2xx status goes to apiError with its body and code; a 2xx answer
                        // without a body or data is sent on as an empty list.
                        if (response.isSuccessful) {
                            view?.dataReceived(response.body()?.data?.travelAdvice ?: ArrayList())
                        } else {
                            view?.apiError(response.errorBody(), response.code())
                        }
                    }

                    // Covers calls that produce no HTTP response; the Throwable is not passed on,
                    // and the view only shows its network error state.
                    override fun onFailure(call: Call<ApiResponse<TravelTips>>?, t: Throwable) {
                        isLoading = false
                        view?.setLoading(false)
                        view?.apiFailure()
                    }

                })
    }
}
