/*
 * Defines the profile screen's logout contract between presenter and view. The presenter performs
 * the logout; the view gets loading on and off, then one of three outcomes: success, failure, or
 * an error with its response body and status code.
 */
package com.belneza.withinearthuser.ui.profile

import com.belneza.withinearthuser.ui.base.BasePresenter
import com.belneza.withinearthuser.ui.base.BaseView

import okhttp3.ResponseBody

interface ProfileContract {
    interface View : BaseView {
        fun setLoading(isLoading: Boolean)
        fun logoutSuccess()
        fun logoutFailure()
        /**
         * The error body may be null, so the status code may be the only detail.
         */
        fun logoutError(errorBody: ResponseBody?, statusCode: Int)
    }

    interface Presenter : BasePresenter<View> {
        fun performLogout()
    }
}
