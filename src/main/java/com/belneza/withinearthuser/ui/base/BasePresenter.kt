package com.belneza.withinearthuser.ui.base

/**
 * This interface is to be implemented at base of all presenters
 * Mainly to handle attachView and detachView
 */
interface BasePresenter<in V : BaseView> {

    /**
     * Presenters hold the view only between attachView and detachView.
     */
    fun attachView(view : V)
    fun detachView()
}
