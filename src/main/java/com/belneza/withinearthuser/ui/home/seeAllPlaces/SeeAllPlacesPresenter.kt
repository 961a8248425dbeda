/*
 * Sends the two network requests behind the screen that lists places and reports each outcome to
 * the attached view. Each request reads the file number, language code (defaulting to "en") and
 * API token from preferences at call time. It then turns on the view's loading state and enqueues
 * the call asynchronously. Both callbacks turn loading off first and then pass on a success, an
 * HTTP error body with its status code, or a transport failure. Booking requests use the
 * progress-dialog form of loading, while list requests use the other form.
 */
package com.belneza.withinearthuser.ui.home.seeAllPlaces

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SeeAllPlacesPresenter : BasePresenterImpl<SeeAllPlacesContract.View>(), SeeAllPlacesContract.Presenter {

    /**
     * Books an activity by id; success only notifies the view, and the response body is never
     * read.
     */
    override fun requestBookingActivity(bookingActivityId: String) {
        view?.setLoading(isLoading = true, isProgressDialog = true)
        RetrofitClient.api
                .requestActivity(
                        PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                        bookingActivityId,
                        "",
                        PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
                        PrefsManager.get().getString("PREF_API_TOKEN", "")
                )
                .enqueue(object : Callback<ApiResponse<String>> {
                    override fun onResponse(
                            call: Call<ApiResponse<String>>, response: Response<ApiResponse<String>>
                    ) {
                        // Loading is cleared before anything else in each outcome, so the
                        // indicator does not stay on after a reply or failure.
                        view?.setLoading(isLoading = false, isProgressDialog = true)
                        // Retrofit's isSuccessful means a status code in 200..299; anything else,
                        // such as 401 or 500, reaches apiError with the raw error body.
                        if (response.isSuccessful) {
                            view?.requestBookingSuccess()
                        } else {
                            view?.apiError(response.errorBody(), response.code())
                        }
                    }

                    // Reached when no HTTP response was obtained, for example on a network error,
                    // so there is no body or status code to pass on.
                    override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable) {
                        view?.setLoading(isLoading = false, isProgressDialog = true)
                        view?.apiFailure()
                    }
                })
    }

    /**
     * The flag only picks which endpoint is called; both return the same type, so one callback
     * handles either list.
     */
    override fun getSeeAllData(isTodaySuggestions: Boolean) {
        view?.setLoading(isLoading = true, isProgressDialog = false)
        val call: Call<ApiResponse<ArrayList<DealData>>> = if (isTodaySuggestions)
            RetrofitClient.api
                    .seeTodaySuggestions(
                            PrefsManager.get().getString("PREF_FILE_NUMBER", ""), "1",
                            PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
                            PrefsManager.get().getString("PREF_API_TOKEN", ""))
        else
            RetrofitClient.api
                    .seeAllPlaces(
                            PrefsManager.get().getString("PREF_FILE_NUMBER", ""), "1",
                            PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
                            PrefsManager.get().getString("PREF_API_TOKEN", ""))
        call.enqueue(object : Callback<ApiResponse<ArrayList<DealData>>> {
            override fun onResponse(
                    call: Call<ApiResponse<ArrayList<DealData>>>, response: Response<ApiResponse<ArrayList<DealData>>>
            ) {
                view?.setLoading(isLoading = false, isProgressDialog = false)
                if (response.isSuccessful) {
                    // A missing body or missing data field becomes an empty list, so the view
                    // always gets a non-null list, possibly with zero items.
                    view?.dataReceived(response.body()?.data ?: arrayListOf())
                } else {
                    view?.apiError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<ApiResponse<ArrayList<DealData>>>, t: Throwable) {
                view?.setLoading(isLoading = false, isProgressDialog = false)
                view?.apiFailure()
            }
        })
    }
}
