package com.belneza.withinearthuser.ui.profile

import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import okhttp3.ResponseBody

class ProfilePresenter : BasePresenterImpl<ProfileContract.View>(),
    ProfileContract.Presenter {

    /**
     * Stored preferences are wiped only after the server accepts the logout, so a failed or
     * rejected call leaves the local session in place.
     */
    override fun performLogout() {
        view?.setLoading(true)
        RetrofitClient.api.logout(
            fileNumber = PrefsManager.get().getString("PREF_FILE_NUMBER", "").toUpperCase(),
            token = PrefsManager.get().getString("PREF_API_TOKEN", "")
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    // Clears every stored preference, not just the file number and token, before
                    // the view is told that logout succeeded.
                    PrefsManager.get().removeAll()
                    view?.logoutSuccess()
                } else {
                    view?.logoutError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.setLoading(false)
                view?.logoutFailure()
            }

        })
    }
}
