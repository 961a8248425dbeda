/*
 * Turns view requests into asynchronous Retrofit calls and passes each result back to a
 * LoginContract.View. A successful login stores the profile, API token, file number and package
 * flag in PrefsManager. Every other request reads the file number, language code and token back
 * from those preferences, so it only carries real values after a login has succeeded. Each
 * endpoint sends HTTP error responses to loginError and transport failures to loginFailure. Deals,
 * travel advice and emergency numbers share one in-flight flag, so only one of those three runs at
 * a time.
 */
package com.belneza.withinearthuser.ui.login

import android.util.Log
import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.Login
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.models.itinerary.HotelDetail
import com.belneza.withinearthuser.models.itinerary.Itinerary
import com.belneza.withinearthuser.models.itinerary.ServiceTransferDetail
import com.belneza.withinearthuser.models.travelTips.TravelTips
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager
import com.google.firebase.iid.FirebaseInstanceId
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "LoginPresenter"

class LoginPresenter : BasePresenterImpl<LoginContract.View>(), LoginContract.Presenter {

    /**
     * Guard shared only by getDealCategories, getTravelAdvice and getEmergencyNumbers. It is set
     * before enqueueing and cleared in both callbacks. A call made while it is set does nothing at
     * all; for example, getEmergencyNumbers during a pending getTravelAdvice is dropped without
     * any callback to the view.
     */
    var isLoading = false

    override fun performLogin(fileNumber: String, deviceId: String) {
        // An empty file number is reported to the view before the loading indicator is shown or
        // any request is made.
        if (fileNumber.isEmpty()) {
            view?.fileNumberEmpty()
            return
        }
        view?.setLoading(true)
        // When Firebase has no token yet, a fixed placeholder string is sent instead so the login
        // request still goes out.
        val token = FirebaseInstanceId.getInstance().token ?: "token not found"
        Log.d(TAG, "performLogin: $token")
        // The file number is sent uppercased, e.g. "ab123" goes out as "AB123", using the default
        // locale.
        RetrofitClient.api.login(fileNumber.toUpperCase(), token, deviceId).enqueue(object : Callback<ApiResponse<Login>> {
            override fun onResponse(call: Call<ApiResponse<Login>>, response: Response<ApiResponse<Login>>) {
                // Loading is cleared before branching, so the indicator stops on both success and
                // HTTP error.
                view?.setLoading(false)
                if (response.isSuccessful) {

                    // Home data is saved only when present, so a response without it leaves any
                    // previously saved home data unchanged.
                    if (response.body()?.data?.home != null) {
                        PrefsManager.get().save("PREF_HOME_DATA", response.body()?.data?.home)
                    }
                    PrefsManager.get().save("PREF_USER_PROFILE", response.body()?.data)
                    // orEmpty and the 0 fallback store non-null values. A missing token is saved
                    // as an empty string, and later requests then send that string.
                    PrefsManager.get().save("PREF_API_TOKEN", response.body()?.data?.apiToken.orEmpty())
                    PrefsManager.get().save("PREF_FILE_NUMBER", response.body()?.data?.fileNumber.orEmpty())
                    PrefsManager.get().save("PREF_IS_PACKAGE", response.body()?.data?.isPackage ?: 0)
                    view?.loginSuccess()
                } else {
                    // The raw error body and status code are handed to the view to interpret;
                    // nothing is saved on failure.
                    view?.loginError(response.errorBody(), response.code())
                }
            }

            // Reached on network or conversion errors; the throwable is not passed to the view.
            override fun onFailure(call: Call<ApiResponse<Login>>, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

        })
    }

    override fun getItineraries() {
        view?.setLoading(true)
        // Reads the values saved by performLogin; the language falls back to "en" when none was
        // ever stored.
        RetrofitClient.api.getItineraries(PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"), PrefsManager.get().getString("PREF_API_TOKEN", "")).enqueue(object : Callback<ApiResponse<Itinerary>> {
            override fun onResponse(call: Call<ApiResponse<Itinerary>>, response: Response<ApiResponse<Itinerary>>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    // Missing body or data becomes empty lists, so the view always receives two
                    // non-null lists.
                    view?.itinerariesReceived(response.body()?.data?.hotelList ?: arrayListOf(),
                            response.body()?.data?.transfer_services
                                    ?: arrayListOf())
                } else {
                    // Errors from this endpoint are reported through the same loginError path used
                    // by login.
                    view?.loginError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<ApiResponse<Itinerary>>, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

        })
    }

    override fun getServiceDetail(serviceId: String) {
        view?.setLoading(true)
        // Uses the hotelDetail endpoint with the given serviceId plus the stored file number,
        // language and token.
        RetrofitClient.api.hotelDetail(PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                serviceId, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"), PrefsManager.get().getString("PREF_API_TOKEN", ""))
                .enqueue(object : Callback<ApiResponse<HotelDetail>> {
                    override fun onResponse(call: Call<ApiResponse<HotelDetail>>, response: Response<ApiResponse<HotelDetail>>) {
                        view?.setLoading(false)
                        if (response.isSuccessful) {
                            // The data may be null here and is passed through to the view as is.
                            view?.hotelDetail(response.body()?.data)
                        } else {
                            view?.loginError(response.errorBody(), response.code())
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse<HotelDetail>>, t: Throwable) {
                        view?.setLoading(false)
                        view?.loginFailure()
                    }

                })
    }

    override fun getServiceTransfersDetail(serviceId: String) {
        view?.setLoading(true)
        // Transfer counterpart of getServiceDetail, using the serviceDetail endpoint with the same
        // argument order.
        RetrofitClient.api.serviceDetail(PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                serviceId, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"), PrefsManager.get().getString("PREF_API_TOKEN", ""))
                .enqueue(object : Callback<ApiResponse<ServiceTransferDetail>> {
                    override fun onResponse(call: Call<ApiResponse<ServiceTransferDetail>>, response: Response<ApiResponse<ServiceTransferDetail>>) {
                        view?.setLoading(false)
                        if (response.isSuccessful) {
                            // As with hotel detail, a null data payload reaches the view
                            // unchanged.
                            view?.serviceDetail(response.body()?.data)
                        } else {
                            view?.loginError(response.errorBody(), response.code())
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse<ServiceTransferDetail>>, t: Throwable) {
                        view?.setLoading(false)
                        view?.loginFailure()
                    }

                })
    }

    /**
     * Unlike the other requests, this one never toggles the view's loading indicator; only the
     * isLoading guard tracks it.
     */
    override fun getDealCategories(cityId: String) {
        if(!isLoading)
        {
            isLoading = true
            val fileNumber = PrefsManager.get().getString("PREF_FILE_NUMBER", "")
            // The cityId is sent as the first argument, ahead of the stored file number.
            RetrofitClient.api.deals(cityId,fileNumber, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"), PrefsManager.get().getString("PREF_API_TOKEN", ""))
                    .enqueue(object : Callback<ApiResponse<ArrayList<DealData>>> {
                        override fun onResponse(call: Call<ApiResponse<ArrayList<DealData>>>, response: Response<ApiResponse<ArrayList<DealData>>>) {
                            // Cleared before checking the result, so a later call can proceed
                            // after success or an HTTP error alike.
                            isLoading=false
                            if (response.isSuccessful) {
                                view?.dealCategoriesReceived(response.body()?.data ?: arrayListOf())
                            } else {
                                view?.loginError(response.errorBody(), response.code())
                            }
                        }

                        // Resetting the flag here matters; without it, a single network failure
                        // would block all later deal, advice and emergency-number requests.
                        override fun onFailure(call: Call<ApiResponse<ArrayList<DealData>>>, t: Throwable) {
                            isLoading=false
                            view?.loginFailure()
                        }

                    })
        }
    }

    override fun getTravelAdvice(cityId: String) {
        if(!isLoading){
            isLoading= true
            // This guarded request also drives the loading indicator, so both the flag and the
            // indicator are reset in each callback.
            view?.setLoading(true)
            val fileNumber = PrefsManager.get().getString("PREF_FILE_NUMBER", "")
            RetrofitClient.api.travelAdvice(fileNumber, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
                    PrefsManager.get().getString("PREF_API_TOKEN", ""))
                    .enqueue(object : Callback<ApiResponse<TravelTips>> {
                        override fun onResponse(call: Call<ApiResponse<TravelTips>>, response: Response<ApiResponse<TravelTips>>) {
                            isLoading=false
                            view?.setLoading(false)
                            if (response.isSuccessful) {
                                // Only the travelAdvice part of the response is used; a missing
                                // body or field yields an empty list.
                                view?.dataReceived(response.body()?.data?.travelAdvice
                                        ?: arrayListOf())
                            } else {
                                view?.loginError(response.errorBody(), response.code())
                            }
                        }

                        override fun onFailure(call: Call<ApiResponse<TravelTips>>, t: Throwable) {
                            isLoading=false
                            view?.setLoading(false)
                            view?.loginFailure()
                        }

                    })
        }
    }

    // Emergency numbers are delivered by the travel advice endpoint
    override fun getEmergencyNumbers(cityId: String) {
        // Shares the isLoading guard with getTravelAdvice even though both hit the same endpoint,
        // so calling both back to back drops the second call.
        if(!isLoading){
            isLoading = true
            RetrofitClient.api.travelAdvice(PrefsManager.get().getString("PREF_FILE_NUMBER", ""), PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
                    PrefsManager.get().getString("PREF_API_TOKEN", ""))
                    .enqueue(object : Callback<ApiResponse<TravelTips>> {
                        override fun onResponse(call: Call<ApiResponse<TravelTips>>, response: Response<ApiResponse<TravelTips>>) {
                            isLoading=false
                            if (response.isSuccessful) {
                                // Takes only the emergencyNumbers part of the travel tips
                                // response, defaulting to an empty list.
                                view?.emergencyNumbersReceived(response.body()?.data?.emergencyNumbers
                                        ?: arrayListOf())
                            } else {
                                view?.loginError(response.errorBody(), response.code())
                            }
                        }

                        override fun onFailure(call: Call<ApiResponse<TravelTips>>, t: Throwable) {
                            isLoading=false
                            // No loading indicator was shown for this request, so only the guard
                            // is reset before reporting the failure.
                            view?.loginFailure()
                        }

                    })
        }
    }
}
