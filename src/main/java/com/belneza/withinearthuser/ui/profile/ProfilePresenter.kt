/*
 * Logs the user out through the API for an attached profile view and reports progress and outcome
 * back to it. performLogout reads the stored file number and token from PrefsManager, queues the
 * logout call, and on completion turns loading off before calling one of three view outcomes.
 * Because view is nullable, results that arrive after the view is detached are dropped.
 */
package com.belneza.withinearthuser.ui.profile

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import okhttp3.ResponseBody

class ProfilePresenter : BasePresenterImpl<ProfileContract.View>(),
    ProfileContract.Presenter {

    override fun performLogout() {
        view?.setLoading(true)
        // The file number is upper-cased before it is sent, and both preference reads pass an
        // empty string as the default.
        RetrofitClient.api.logout(
            fileNumber = PrefsManager.get().getString("PREF_FILE_NUMBER", "").toUpperCase(),
            apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
        ).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                view?.setLoading(false)
                // A response counts as successful only for 2xx codes. Any other code passes the
                // error body and status code to logoutError, while transport failures go to
                // onFailure instead.
                if (response.isSuccessful) {
                    view?.logoutSuccess()
                } else {
                    view?.logoutError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                view?.setLoading(false)
                view?.logoutFailure()
            }

        })
    }
}
