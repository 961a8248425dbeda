/*
 * Keeps the current view from attachView until detachView clears it; only this class can set it.
 */
package com.belneza.withinearthuser.ui.base

open class BasePresenterImpl<V : BaseView> : BasePresenter<V>{

    protected var view : V? = null
        private set

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }
}
