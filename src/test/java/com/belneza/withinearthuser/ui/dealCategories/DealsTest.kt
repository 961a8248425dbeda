/*
 * Tests the deals tab end to end against the local API server: signing in, opening the deals page,
 * reading each category's list, paging, opening a deal's details and redeeming its coupon through
 * the scanner. Helpers reach fragment views through the pager adapters' getItem. The opening-hours
 * tests shift the default time zone so that the current instant falls at a chosen local hour. The
 * After method restores that zone and clears the scanner's code property.
 */
package com.belneza.withinearthuser.ui.dealCategories

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belneza.withinearthuser.AppTest
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.signIn
import com.belneza.withinearthuser.ui.customViews.GeneralFragmentPagerAdapter
import com.belneza.withinearthuser.ui.dealCategories.dealDetails.CouponDialogFragment
import com.belneza.withinearthuser.ui.dealCategories.dealDetails.DealDetailsActivity
import com.belneza.withinearthuser.ui.dealCategories.dealDetails.FullScannerActivity
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.ui.main.MainPagerAdapter
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.waitUntil
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

class DealsTest : AppTest() {

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test instance is built, before any test changes it, so restore can put it
     * back.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restore() {
        // scan sets this property before the scanner is built; clearing it stops one test's code
        // from reaching the next.
        System.clearProperty("scanner.code")
        TimeZone.setDefault(zone)
    }

    private fun dealsTab(fileNumber: String = "WE1001"): MainActivity {
        // signIn leaves the session saved, so a plain MainActivity build opens as signed in.
        signIn(fileNumber)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rbDeals).performClick()
        return main
    }

    private fun MainActivity.page(): View =
        (findViewById<ViewPager>(R.id.viewPager).adapter as MainPagerAdapter).getItem(MainPagerAdapter.DEALS).requireView()

    private fun MainActivity.deals(tab: Int): RecyclerView {
        val pager = page().findViewById<ViewPager>(R.id.vpMain)
        // The inner pager gets its adapter only after the categories load, so this waits for it.
        waitUntil { pager.adapter != null }
        // tab is the category index, and each category page has its own rvDeals list.
        return (pager.adapter as GeneralFragmentPagerAdapter).getItem(tab).requireView().findViewById(R.id.rvDeals)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The details screen as the first Restaurants row (deal 1, vendor WE-V1001, 08:00 to 23:00) opens it. */
    private fun dealOneIntent(): Intent {
        val main = dealsTab()
        // Tapping the first row of the first category starts the details screen. Several tests
        // reuse this intent with changed extras.
        main.deals(0).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return shadowOf(main).nextStartedActivity
    }

    private fun details(intent: Intent = dealOneIntent()) = Robolectric.buildActivity(DealDetailsActivity::class.java, intent).setup().get()

    /** Taps the coupon row with the camera granted and lets the scanner read the vendor's code. */
    private fun scan(details: DealDetailsActivity, vendorCode: String) {
        // Granting CAMERA first lets the coupon tap go straight to the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        details.findViewById<View>(R.id.rlDiscount).performClick()
        // The coupon row starts the scanner for a result. The test builds that scanner itself and
        // passes its result back with receiveResult, as the system would.
        val request = shadowOf(details).nextStartedActivityForResult
        assertEquals(FullScannerActivity::class.java.name, request.intent.component!!.className)
        System.setProperty("scanner.code", vendorCode)
        val scanner = Robolectric.buildActivity(FullScannerActivity::class.java, request.intent).setup().get()
        shadowOf(details).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }

    /**
     * The coupon dialog is looked up by its class name as the tag; null means it was never shown.
     */
    private fun DealDetailsActivity.coupon() = fragmentManager.findFragmentByTag(CouponDialogFragment::class.java.name)

    @Test
    fun dealsTabShowsEachCategoryWithItsFirstDeals() {
        val main = dealsTab()
        val tabs = main.page().findViewById<TabLayout>(R.id.tlMain)
        waitUntil { tabs.tabCount > 0 }

        assertEquals(listOf("Restaurants", "Shopping", "Wellness"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Only the first two of the three categories are counted: the first page holds 10 deals
        // and the second holds 2.
        assertEquals(listOf(10, 2), listOf(main.deals(0).adapter!!.itemCount, main.deals(1).adapter!!.itemCount))
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPageAndARowOpensItsDeal() {
        val main = dealsTab()
        val rows = main.deals(0)
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("Family platter", "20%", "Rice, three curries and drinks for four."),
            listOf(first.text(R.id.tvDealName), first.text(R.id.tvDealDiscount), first.text(R.id.tvDealDesc)))

        rows.scrollBy(0, 100000)
        // Scrolling to the end asks for the next page; 12 means two more deals were appended to
        // the first 10.
        waitUntil { rows.adapter!!.itemCount == 12 }
        rows.scrollBy(0, 100000)
        // The short page 1 was the last one: no page is asked for and appended again.
        assertFalse(runCatching { waitUntil(3000) { rows.adapter!!.itemCount > 12 } }.isSuccess)
        // Row 11 is the last appended deal.
        assertEquals("Laksa lunch", rows.findViewHolderForAdapterPosition(11)!!.itemView.text(R.id.tvDealName))

        rows.findViewHolderForAdapterPosition(11)!!.itemView.performClick()
        assertEquals(DealDetailsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun detailsShowTheDealAndOpenItsNumberAndLocation() {
        val maps = ComponentName("com.google.android.apps.maps", "Maps")
        // Registers a maps activity that handles VIEW intents for https and google.navigation
        // URIs, so the map and taxi taps can start it.
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https"); addDataScheme("google.navigation")
        })
        val details = details()
        val screen = details.window.decorView
        // Adding 8 hours and reading the result in UTC gives the date at UTC+8. For example, 20:00
        // UTC on the 1st becomes the 2nd, so the expiry shown is the 16th.
        val expiry = SimpleDateFormat("d MMM yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(System.currentTimeMillis() + 8 * 3600000L + 14 * 86400000L) // Kuala Lumpur's day + 14

        assertEquals("Family platter", details.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title)
        // Vendor hours 08:00 to 23:00 are shown in 12-hour form, as 08:00 AM to 11:00 PM.
        assertEquals(listOf("Sunday to Saturday 08:00 AM to 11:00 PM", "Malay, Indian Muslim", "$ 25 average cost per person",
            "20%", "Discount expires on $expiry", "Rice, three curries and drinks for four."),
            listOf(R.id.tvOpeningHours, R.id.tvCuisines, R.id.tvAvgCost, R.id.tvDiscountPercent, R.id.tvDiscountExpiration, R.id.tvDesc).map { screen.text(it) })

        details.findViewById<View>(R.id.tvNumber).performClick()
        // The scheme-specific part of the tel URI is the number as dialled, spaces kept.
        assertEquals("+60 3 2141 1001", shadowOf(details).nextStartedActivity.data.schemeSpecificPart)
        details.findViewById<View>(R.id.ivLocationMap).performClick()
        assertEquals("https://www.google.com/maps/search/?api=1&query=3.1478,101.709", shadowOf(details).nextStartedActivity.data.toString())
        details.findViewById<View>(R.id.tvBookTaxi).performClick()
        val taxi = shadowOf(details).nextStartedActivity
        // Comparing action and data as one pair reports both in a single failure.
        assertEquals(Intent.ACTION_VIEW to "google.navigation:q=3.1478,101.709&mode=c", taxi.action to taxi.data.toString())
    }

    @Test
    fun scanningTheVendorsCodeRedeemsTheCouponAndOkClosesTheScreen() {
        val details = details()
        scan(details, "WE-V1001")
        waitUntil { details.coupon() != null }

        val dialog = details.coupon()!!.view!!
        // After a valid code, the dialog's code field shows the success text.
        assertEquals(details.getString(R.string.success_redeem), dialog.text(R.id.tvCouponCode))
        dialog.findViewById<View>(R.id.tvOk).performClick()
        // OK on the dialog finishes the details screen as well.
        assertTrue(details.isFinishing)
    }

    // Rules and error paths

    @Test
    fun withoutNetworkTheNoDataViewRetries() {
        signIn()
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val info = manager.activeNetworkInfo
        // A null active network reads as offline; the earlier info is kept so it can be restored
        // before the retry.
        shadowOf(manager).setActiveNetworkInfo(null)
        val page = Robolectric.buildActivity(MainActivity::class.java).setup().get().page()
        assertEquals(app.getString(R.string.error_cannot_connect), page.text(R.id.tvMessage))

        shadowOf(manager).setActiveNetworkInfo(info)
        page.findViewById<View>(R.id.btnRefresh).performClick()
        waitUntil { page.findViewById<TabLayout>(R.id.tlMain).tabCount == 3 }
        // After the retry, the switcher moves from the message view to the categories child.
        assertEquals(DealCategoriesFragment.CHILD_CATEGORIES, page.findViewById<ViewSwitcher>(R.id.viewSwitcher).displayedChild)
    }

    @Test
    fun aTripWithoutDealsShowsNoDeals() {
        val page = dealsTab("WE1002").page()
        // File WE1002's trip has no deals, so the switcher ends on the no-data child.
        waitUntil { page.findViewById<ViewSwitcher>(R.id.viewSwitcher).displayedChild == DealCategoriesFragment.CHILD_NO_DATA_FOUND }
        assertEquals(app.getString(R.string.deal_categories_message_no_deals_discounts_found), page.text(R.id.tvMessage))
    }

    @Test
    fun openNowFollowsTheDealsTimes() {
        val intent = dealOneIntent()
        fun statusAt(hour: Int): String {
            // Picks the zone offset that makes local time now equal hour:00, kept within -12 h to
            // +12 h. The first remainder can be negative, so a day is added before the second. For
            // example, at 05:30 UTC with hour 12: 12 − 5.5 = 6.5 h, and (6.5 + 24 + 12) % 24 − 12
            // = 6.5 h.
            val offset = ((hour * 3600000L - System.currentTimeMillis() % 86400000L) % 86400000L + 86400000L + 43200000L) % 86400000L - 43200000L
            TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "test"))
            return details(intent).window.decorView.text(R.id.tvOpenStatus)
        }
        // For the 08:00 to 23:00 deal, 07:00 is closed, 12:00 is open, and a moment past 23:00 is
        // closed again.
        assertEquals(listOf("Closed now", "Open today", "Closed now"), listOf(statusAt(7), statusAt(12), statusAt(23)))
    }

    @Test
    fun hoursInTheNoonHourReadPm() {
        val intent = dealOneIntent()
        val deal = intent.getParcelableExtra<DealData>(DealDetailsActivity.EXTRA_DEAL_DATA)!!
        // Only the opening time changes; 12:30 must read PM, not AM.
        deal.vendor = deal.vendor!!.copy(openTime = "12:30:00")
        intent.putExtra(DealDetailsActivity.EXTRA_DEAL_DATA, deal)
        assertEquals("Sunday to Saturday 12:30 PM to 11:00 PM", details(intent).window.decorView.text(R.id.tvOpeningHours))
    }

    @Test
    fun aVendorDealWithoutItsVendorRecordShowsNoHours() {
        val intent = dealOneIntent()
        // With no vendor record, the hours text is empty and the status falls to closed.
        val deal = intent.getParcelableExtra<DealData>(DealDetailsActivity.EXTRA_DEAL_DATA)!!.apply { vendor = null }
        val screen = details(intent.putExtra(DealDetailsActivity.EXTRA_DEAL_DATA, deal)).window.decorView
        assertEquals(listOf("", "Closed now"), listOf(R.id.tvOpeningHours, R.id.tvOpenStatus).map { screen.text(it) })
    }

    @Test
    fun categoriesLoadedAgainShowTheirOwnDeals() {
        val main = dealsTab()
        // Loads the first list before the refresh, so the check afterwards shows the page was
        // replaced rather than first built.
        main.deals(0)
        // With the saved language changed, the reloaded category and deal names are expected in
        // Arabic.
        PrefsManager.get().save("PREF_LANGUAGE_CODE", "ar")
        main.page().findViewById<View>(R.id.ivRefresh).performClick()
        val tabs = main.page().findViewById<TabLayout>(R.id.tlMain)
        waitUntil { tabs.getTabAt(0)!!.text == "المطاعم" }
        val rows = main.deals(0)
        waitUntil { rows.findViewHolderForAdapterPosition(0) != null }
        assertEquals("طبق العائلة", rows.findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.tvDealName))
    }

    @Test
    fun anotherVendorsCodeShowsTheServersError() {
        val details = details()
        // WE-V1002 belongs to another vendor; the server's refusal arrives as a toast, and no
        // coupon dialog appears.
        scan(details, "WE-V1002")
        waitUntil { ShadowToast.getTextOfLatestToast() == "This code does not belong to the vendor of this deal." }
        assertNull(details.coupon())
    }
}
