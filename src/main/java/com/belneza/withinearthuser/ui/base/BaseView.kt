package com.belneza.withinearthuser.ui.base

/**
 * This interface is to be implemented at base of all views
 * Every view added to fragment will have this as base.
 */
interface BaseView{
}
