package com.belneza.withinearthuser.ui.customViews

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class GeneralFragmentPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    /**
     * Fragments and titles share an index, so getPageTitle(i) names the page from getItem(i).
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    /**
     * A page's fragment is found again by this id, so a new adapter reuses an earlier page only
     * where it has the same title at the same position.
     */
    override fun getItemId(position: Int): Long = "$position ${titles[position]}".hashCode().toLong()

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
