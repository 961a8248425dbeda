/*
 * Fetches travel advice using the file number, language code and API token read from preferences,
 * and hands the emergency-number list to the attached view. The isLoading flag drops calls made
 * while a request is pending. Both callbacks clear it before telling the view the outcome.
 */
package com.belneza.withinearthuser.ui.travelTips.emergencyNumbers

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.travelTips.TravelTips
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmergencyNumbersPresenter : BasePresenterImpl<EmergencyNumbersContract.View>(), EmergencyNumbersContract.Presenter {

    var isLoading = false

    override fun getEmergencyNumbers() {

        if (!isLoading) {

            isLoading = true

            // A missing language code falls back to "en"; the other two values fall back to empty
            // strings.
            val call = RetrofitClient.api.travelAdvice(PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                    PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
                    PrefsManager.get().getString("PREF_API_TOKEN", ""))

            call.enqueue(object : Callback<ApiResponse<TravelTips>> {
                override fun onResponse(call: Call<ApiResponse<TravelTips>>, response: Response<ApiResponse<TravelTips>>) {

                    isLoading = false

                    if (response.isSuccessful) {

                        // A missing body or data yields an empty list, which the view shows as no
                        // numbers found.
                        view?.emergencyNumbersReceived(response.body()?.data?.emergencyNumbers ?: ArrayList())

                    } else {

                        view?.apiError(response.errorBody(), response.code())
                    }
                }

                override fun onFailure(call: Call<ApiResponse<TravelTips>>, t: Throwable) {

                    isLoading = false
                    view?.apiFailure()
                }
            })
        }
    }
}
