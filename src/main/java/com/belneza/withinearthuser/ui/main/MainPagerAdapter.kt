/*
 * Supplies the main pager's five pages from a list filled once when the adapter is built. The
 * companion constants are the page indices MainActivity uses to switch pages, so they must match
 * the order in which init adds the fragments. getItem hands back the stored instance for a
 * position, and getCount is the list size.
 */
package com.belneza.withinearthuser.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.belneza.withinearthuser.ui.dealCategories.DealCategoriesFragment
import com.belneza.withinearthuser.ui.home.HomeFragment
import com.belneza.withinearthuser.ui.itinerary.ItineraryFragment
import com.belneza.withinearthuser.ui.profile.ProfileFragment
import com.belneza.withinearthuser.ui.travelTips.TravelTipsFragment

import java.util.ArrayList

class MainPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Position in this list is the page index; getItem returns these same instances on every call.
     */
    private val fragments = ArrayList<Fragment>()

    companion object {
        const val HOME = 0
        const val ITINERARY = 1
        const val DEALS = 2
        const val TRAVEL_TIPS = 3
        const val PROFILE = 4
    }

    /**
     * Add order must match the constants: HOME 0, ITINERARY 1, DEALS 2, TRAVEL_TIPS 3, PROFILE 4.
     */
    init {
        fragments.add(HomeFragment())
        fragments.add(ItineraryFragment())
        fragments.add(DealCategoriesFragment())
        fragments.add(TravelTipsFragment())
        fragments.add(ProfileFragment())

    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
