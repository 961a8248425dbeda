/*
 * Base for home-list entries, where each subclass reports one of the TYPE constants through
 * viewType.
 */
package com.belneza.withinearthuser.models.home

abstract class HomeItem {

    abstract val viewType: Int

    companion object {
        const val TYPE_WEATHER = 1
        const val TYPE_UPCOMING_SERVICE = 2
        const val TYPE_RECOMMENDED_PLACES = 3
        const val TYPE_TODAY_ACTIVITIES = 4
        const val TYPE_SPECIAL_DEALS = 5
    }

}
