/*
 * Fetches the details of one hotel service by its id and reports the outcome to the view, with no
 * caching. getServiceDetail turns loading on and sends the stored file number, the given id, the
 * language code (default "en") and the API token. The enqueued callback turns loading off before
 * it delivers the detail, the error body with its status code, or a failure signal.
 */
package com.belneza.withinearthuser.ui.itinerary.hotels

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.itinerary.HotelDetail
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HotelDetailPresenter : BasePresenterImpl<HotelDetailContract.View>(), HotelDetailContract.Presenter {

    override fun getServiceDetail(serviceId: String) {
        view?.setLoading(true)

        RetrofitClient.api.hotelDetail(PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                serviceId,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
                PrefsManager.get().getString("PREF_API_TOKEN", "")
        )
                .enqueue(object : Callback<ApiResponse<HotelDetail>> {
                    override fun onResponse(call: Call<ApiResponse<HotelDetail>>?, response: Response<ApiResponse<HotelDetail>>) {
                        view?.setLoading(false)

                        if (response.isSuccessful) {
                            // A successful status can still carry a null body or null data, and
                            // that null is passed through unchanged.
                            view?.let {
                                it.hotelDetail(response.body()?.data)
                            }
                        } else {
                            view?.apiError(response.errorBody(), response.code())
                        }
                    }

                    // Transport failures drop the throwable, so the view cannot tell one cause
                    // from another.
                    override fun onFailure(call: Call<ApiResponse<HotelDetail>>?, t: Throwable) {
                        view?.setLoading(false)
                        view?.apiFailure()
                    }
                })
    }
}
