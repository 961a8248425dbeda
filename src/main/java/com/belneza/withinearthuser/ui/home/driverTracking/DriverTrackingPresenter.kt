/*
 * Runs the network calls behind the driver tracking screens and hands each result to the attached
 * DriverTrackingContract.View. Each method enqueues one Retrofit call, taking the language code
 * and API token from PrefsManager. The callback then reports back through the view's setLoading,
 * data and error methods. Every view call is a safe call, so a callback that arrives while view is
 * null is dropped. Only drawPolyLine keeps state between calls: a busy flag and the pending Call,
 * so route requests never overlap.
 */
package com.belneza.withinearthuser.ui.home.driverTracking

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.DriverDetails
import com.belneza.withinearthuser.models.TrackDriver
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.network.WithinEarthApi
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager

import java.io.IOException
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DriverTrackingPresenter : BasePresenterImpl<DriverTrackingContract.View>(), DriverTrackingContract.Presenter {

    /**
     * The route request last started by drawPolyLine, or null before the first one.
     */
    var callPolyline: Call<ResponseBody>? = null
    /**
     * True from the moment a route request is enqueued until either of its callbacks runs;
     * drawPolyLine returns early while it is set.
     */
    var isPolylineApiCalling: Boolean = false

    override fun rateDriver(driverId: String, serviceId: String, rating: String) {

        view?.setLoading(true)

        // Sends file number, service, driver and rating in that order; a missing file number or
        // token becomes an empty string, and a missing language becomes en.
        RetrofitClient.api.rateDriver(PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
            serviceId,
            driverId,
            rating,
            PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
            PrefsManager.get().getString("PREF_API_TOKEN", ""))
            .enqueue(object : Callback<ApiResponse<Any>> {
            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                view?.setLoading(false)
                view?.apiFailure(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                view?.setLoading(false)

                // Any 2xx status counts as done and the body is not read.
                if (response.isSuccessful) {
                    view?.ratingDone()
                } else {
                    view?.apiError(response.errorBody(), response.code())
                }
            }
        })
    }

    override fun getServiceDriverDetails(serviceId : Int) {

        view?.setLoading(true)

        RetrofitClient.api.trackService(serviceId.toString(),
            PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
            PrefsManager.get().getString("PREF_API_TOKEN", ""))
            .enqueue(object : Callback<ApiResponse<DriverDetails>> {
                override fun onFailure(call: Call<ApiResponse<DriverDetails>>, t: Throwable) {
                    view?.apiFailure(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ApiResponse<DriverDetails>>,
                    response: Response<ApiResponse<DriverDetails>>
                ) {
                    view?.setLoading(false)

                    if (response.isSuccessful) {
                        // A missing body gives null.
                        view?.dataServiceDriverDetails(response.body()?.data)
                    } else {
                        view?.apiError(response.errorBody(), response.code())
                    }
                }
            })
    }

    /**
     * Polled with the counter sent as text, so 3 becomes "3". No loading indicator is shown and
     * failures are only printed, so a missed poll leaves the screen unchanged.
     */
    override fun getDriverTrackingDetails(driverId: String, counter: Int) {

        RetrofitClient.api.trackDriver(driverId,
            counter.toString(),
            PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
            PrefsManager.get().getString("PREF_API_TOKEN", ""))
            .enqueue(object : Callback<ApiResponse<TrackDriver>> {
                override fun onFailure(call: Call<ApiResponse<TrackDriver>>, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<ApiResponse<TrackDriver>>,
                    response: Response<ApiResponse<TrackDriver>>
                ) {
                    // Error statuses get no view call here, unlike the other requests.
                    if (response.isSuccessful) {
                        view?.driverTracking(response.body()?.data)
                    }

                }
            })
    }

    override fun drawPolyLine(sourceLat: Double, sourceLong: Double, destLat: Double, destLong: Double) {
        // Drops the request while one is still in flight, so repeated calls give at most one route
        // response at a time.
        if (isPolylineApiCalling) return

        // A separate Retrofit instance points at the maps API root, because that host differs from
        // RetrofitClient.api's; it still shares the app's OkHttp client.
        val mapsApi: WithinEarthApi = Retrofit.Builder()
            .baseUrl("https://maps.googleapis.com/maps/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(RetrofitClient.okClient)
            .build()
            .create(WithinEarthApi::class.java)

        view?.setLoading(true)

        // Set before enqueueing, so a second call made before any callback is rejected.
        isPolylineApiCalling = true

        // Points are sent as "lat,long" text: 12.5 and 77.6 give "12.5,77.6". The language is
        // always the one from Locale.US, which is en.
        callPolyline =
            mapsApi.getPolYLine("$sourceLat,$sourceLong", "$destLat,$destLong", Locale.US.language)

        callPolyline?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Clearing the flag on failure lets the next drawPolyLine call try again.
                isPolylineApiCalling = false
                view?.setLoading(false)
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                isPolylineApiCalling = false

                view?.setLoading(false)

                if (response.isSuccessful) {
                    try {
                        // string() reads the whole body once, and the parsed root goes to the view
                        // unchanged.
                        val jsonRootObject = JSONObject(response.body()?.string())

                        view?.polyLine(jsonRootObject)

                    } catch (e: IOException) {
                        e.printStackTrace()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }
}
