/*
 * Fetches one service's detail over Retrofit and passes the outcome to the view. getServiceDetail
 * turns loading on and builds the request from the saved file number, the language code (default
 * "en") and the API token, then enqueues it. Each callback turns loading off first. It then hands
 * the view the data, the error body with its status code, or a failure signal. While view is null,
 * these calls are skipped.
 */
package com.belneza.withinearthuser.ui.itinerary.services

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.itinerary.ServiceTransferDetail
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServiceDetailPresenter : BasePresenterImpl<ServicesContract.View>(), ServicesContract.Presenter {

    override fun getServiceDetail(serviceId: String) {
        view?.setLoading(true)
        RetrofitClient.api.serviceDetail(fileNumber = PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
            serviceId = serviceId,
            lang = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
            apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
        ).enqueue(object : Callback<ApiResponse<ServiceTransferDetail>> {
            override fun onResponse(call: Call<ApiResponse<ServiceTransferDetail>>, response: Response<ApiResponse<ServiceTransferDetail>>) {
                view?.setLoading(false)
                // Only 2xx codes count as success. Any other code sends the raw error body and
                // status to apiError instead of parsing data.
                if (response.isSuccessful) {
                    // A null body or null data reaches the view as null.
                    view?.serviceDetail(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody(), response.code())
                }
            }

            // Retrofit calls this when no HTTP response was obtained, such as on a network error,
            // so there is no status code to report.
            override fun onFailure(call: Call<ApiResponse<ServiceTransferDetail>>, t: Throwable) {
                view?.setLoading(false)
                view?.apiFailure()
            }
        })
    }
}
