/*
 * Loads the user's itinerary from the API in the background, caches its hotels and transfer
 * services as JSON in preferences, and hands both lists to the view. getItineraries turns loading
 * on, reads the file number, language code (default "en") and API token from PrefsManager, and
 * enqueues the request. Each callback turns loading off first. The view is always reached through
 * ?., so callbacks skip it when it is null.
 */
package com.belneza.withinearthuser.ui.itinerary

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.itinerary.Itinerary
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ItineraryPresenter : BasePresenterImpl<ItineraryContract.View>(), ItineraryContract.Presenter {

    override fun getItineraries() {
        view?.setLoading(true)

        RetrofitClient.api.getItineraries(PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
                PrefsManager.get().getString("PREF_API_TOKEN", ""))
                .enqueue(object : Callback<ApiResponse<Itinerary>> {
                    override fun onResponse(call: Call<ApiResponse<Itinerary>>?, response: Response<ApiResponse<Itinerary>>) {
                        view?.setLoading(false)
                        if (response.isSuccessful) {

                            // A missing body or missing data falls back to an empty list, so both
                            // the cache and the view always get a non-null list.
                            val hotelList = response.body()?.data?.hotelList
                                    ?: arrayListOf()

                            val transferServices = response.body()?.data?.transfer_services
                                    ?: arrayListOf()

                            // Each successful response overwrites both cached entries, even with
                            // empty lists, which are stored as "[]".
                            PrefsManager.get().save("PREF_ALL_SERVICES", Gson().toJson(transferServices))
                            PrefsManager.get().save("PREF_ALL_HOTELS", Gson().toJson(hotelList))

                            view?.itinerariesReceived(hotelList, transferServices)

                        } else {
                            // On a non-2xx status the raw error body and HTTP code go to the view,
                            // and the earlier cached lists stay as they were.
                            view?.apiError(response.errorBody(), response.code())
                        }
                    }

                    // Network or conversion failures end here, and the throwable is not passed on
                    // to the view.
                    override fun onFailure(call: Call<ApiResponse<Itinerary>>?, t: Throwable) {

                        view?.setLoading(false)
                        view?.apiFailure()
                    }

                })
    }
}
