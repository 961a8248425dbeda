/*
 * Covers the travel tips page of MainActivity: its tabs, the advice lists per category, emergency
 * numbers, currency conversion, prayer times with their reminder alarms and the compass, and the
 * no-data and error paths. openTravelTips builds a fresh MainActivity and waits for the tab bar.
 * tab selects a page and returns its fragment's view. rows binds every adapter position into a
 * fresh view holder, so whole lists are read whatever is laid out. Language changes are made by
 * saving PREF_LANGUAGE_CODE and then asking for a refresh. Prayer reminders are counted from the
 * AlarmManager shadow, keeping only alarms aimed at PrayerNotificationReceiver.
 */
package com.belneza.withinearthuser.ui.travelTips

import android.app.AlarmManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.animation.RotateAnimation
import android.view.animation.Transformation
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.belneza.withinearthuser.ApiStandIn
import com.belneza.withinearthuser.AppTest
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.receivers.PrayerNotificationReceiver
import com.belneza.withinearthuser.signIn
import com.belneza.withinearthuser.ui.customViews.GeneralFragmentPagerAdapter
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.ui.travelTips.currencyExchange.CurrencyExchangeFragment
import com.belneza.withinearthuser.ui.travelTips.currencyExchange.CurrencyExchangePresenter
import com.belneza.withinearthuser.ui.webView.WebViewActivity
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.waitUntil
import com.belneza.withinearthuser.withTimeZone
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.time.ZoneOffset
import java.util.Calendar
import java.util.TimeZone

class TravelTipsTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /** The prayer reminders' alarms (to PrayerNotificationReceiver), set through the screen's context, as the switch sets them. */
    private fun prayerAlarms(view: View) = shadowOf(view.context.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .map { shadowOf(it.operation).savedIntent }.filter { it.component?.className == PrayerNotificationReceiver::class.java.name }

    /** The main screen's travel tips page, once its tabs are built. */
    private fun openTravelTips(): View {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rbTravelTips).performClick()
        val page = main.supportFragmentManager.fragments.filterIsInstance<TravelTipsFragment>().single().requireView()
        // The tabs appear only after the categories arrive, so the page is returned once at least
        // one tab exists.
        waitUntil { page.findViewById<TabLayout>(R.id.tlMain).tabCount > 0 }
        return page
    }

    /** Selects a tab and gives its page's view. */
    private fun tab(page: View, position: Int): View {
        page.findViewById<TabLayout>(R.id.tlMain).getTabAt(position)!!.select()
        // The view is taken from the pager adapter's fragment at the same position as the selected
        // tab.
        return (page.findViewById<ViewPager>(R.id.vpMain).adapter as GeneralFragmentPagerAdapter).getItem(position).requireView()
    }

    /** Every row of a list as its adapter binds it: the texts of the given views, joined by " | ". */
    private fun rows(list: RecyclerView, vararg ids: Int): List<String> {
        // The cast lets the adapter create and bind a holder for any position without knowing its
        // holder type.
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { position ->
            val row = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.itemView
            // With tvTitle and tvContacts a row reads, for example, Fire and rescue | 994.
            ids.joinToString(" | ") { row.findViewById<TextView>(it).text.toString() }
        }
    }

    private fun message(noData: View) = noData.findViewById<TextView>(R.id.tvMessage).text.toString()

    @Test
    fun tabsAreTheFixedPagesThenOnePerAdviceCategoryAndRefreshAsksAgain() {
        signIn()
        val page = openTravelTips()
        val tabs = page.findViewById<TabLayout>(R.id.tlMain)
        // The first three tabs come from string resources; the rest are the advice categories from
        // the server, in their order.
        assertEquals(listOf(R.string.travel_tips_tab_prayer_time, R.string.travel_tips_tab_currency_exchange,
                R.string.travel_tips_tab_emergency_numbers).map { app.getString(it) } +
                listOf("Before you go", "Local customs", "Health and safety"), (0 until tabs.tabCount).map { "${tabs.getTabAt(it)!!.text}" })

        PrefsManager.get().save("PREF_LANGUAGE_CODE", "ar")
        page.findViewById<View>(R.id.ivRefresh).performClick()
        // After the refresh, the fourth tab, the first category, carries its Arabic title.
        waitUntil { tabs.getTabAt(3)!!.text == "قبل السفر" }
    }

    @Test
    fun adviceTabListsItsCategoryOpensHtmlRowsAndPullRefreshesThem() {
        signIn()
        val advice = tab(openTravelTips(), 3)
        val list = advice.findViewById<RecyclerView>(R.id.rvTravelAdvice)
        assertEquals(listOf("Visa", "Money"), rows(list, R.id.tvTitle))
        // The first laid-out row opens its HTML in WebViewActivity.
        list.getChildAt(0).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, opened.component?.className)
        assertEquals("<h3>Visa</h3><p>Check that your passport is valid for six more months.</p>", opened.getStringExtra("EXTRA_HTML"))
        list.getChildAt(1).performClick()
        // The second row starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)

        PrefsManager.get().save("PREF_LANGUAGE_CODE", "ar")
        // SwipeRefreshLayout keeps its listener private, so the next lines read it by reflection
        // and call onRefresh as a pull gesture would.
        val swipe = advice.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The list is read once the refresh indicator has gone off.
        waitUntil { !swipe.isRefreshing }
        assertEquals(listOf("التأشيرة", "المال"), rows(list, R.id.tvTitle))
    }

    @Test
    fun emergencyNumbersListEachEntryWithItsNumbers() {
        signIn()
        val list = tab(openTravelTips(), 2).findViewById<RecyclerView>(R.id.rvEmergencyNumbers)
        waitUntil { list.adapter!!.itemCount > 0 }
        // An entry with several numbers lists them in tvContacts, one per line.
        assertEquals(listOf("Police and ambulance | 999\n112", "Fire and rescue | 994",
                "Within Earth travel desk (24 h) | +60 3 2110 0000\n+60 12 777 0600"), rows(list, R.id.tvTitle, R.id.tvContacts))
    }

    @Test
    fun currencyExchangeConvertsTheListIntoThePickedCountrysCurrency() {
        signIn()
        val currency = tab(openTravelTips(), 1)
        val perRinggit = currency.findViewById<TextView>(R.id.tvSelectedCurrencyValue)
        val list = currency.findViewById<RecyclerView>(R.id.rvCurrency)
        // perRinggit fills in once the rates arrive; for the default currency it reads 1.00.
        waitUntil { perRinggit.text.isNotEmpty() }
        assertEquals("1.00", perRinggit.text.toString())
        // Each row converts one unit of a listed currency into the selected one; only the first
        // three rows are checked.
        assertEquals(listOf("1 USD = 4.45 MYR", "1 GBP = 5.64 MYR", "1 MYR = 1.00 MYR"), rows(list, R.id.tvConversionValue).take(3))

        currency.findViewById<View>(R.id.tvSelectCurrency).performClick()
        // Picks the sixth entry of the popup list, after which the rows convert into TRY.
        shadowOf(shadowOf(app).latestPopupWindow.contentView as ListView).performItemClick(5)
        assertEquals("7.68", perRinggit.text.toString())
        assertEquals(listOf("1 USD = 34.18 TRY", "1 GBP = 43.30 TRY"), rows(list, R.id.tvConversionValue).take(2))
    }

    @Test
    fun prayerTimesOfTheSavedCityByDayWithRemindersAndCompass() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensors.addSensor(it) }
        val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD).also { sensors.addSensor(it) }
        signIn()
        // The home page's answer saves the trip's city and country (Kuala Lumpur), as on the app's first start.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the home answer has saved the city that the prayer times are looked up for.
        waitUntil { PrefsManager.get().getString("city", "").isNotEmpty() }
        val prayers = tab(openTravelTips(), 0)
        val list = prayers.findViewById<RecyclerView>(R.id.rvPrayerTimes)
        waitUntil { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("Fajr | 05:55 AM", "Dhuhr | 01:12 PM", "Asr | 04:36 PM", "Maghrib | 07:17 PM", "Isha | 08:29 PM"),
                rows(list, R.id.tvPrayerName, R.id.tvPrayerTime))

        val date = prayers.findViewById<TextView>(R.id.tvDate)
        val today = date.text.toString()
        val reminders = prayers.findViewById<CompoundButton>(R.id.scEnableNotification)
        prayers.findViewById<View>(R.id.btnNextDate).performClick()
        // The date label changes once the next day's times are loaded.
        waitUntil { date.text != today }
        reminders.performClick()
        // Switching reminders on for a later day sets one alarm for each of the five prayers.
        assertEquals(5, prayerAlarms(reminders).size)
        prayers.findViewById<View>(R.id.btnPreviousDate).performClick()
        waitUntil { date.text == today }
        // Reminders are kept per day: today stays off while the next day stays on.
        assertFalse(reminders.isChecked)
        prayers.findViewById<View>(R.id.btnNextDate).performClick()
        waitUntil { date.text != today }
        assertTrue(reminders.isChecked)
        reminders.performClick()
        // Switching off removes all five alarms of that day.
        assertEquals(0, prayerAlarms(reminders).size)

        val compass = prayers.findViewById<View>(R.id.compassView)
        // No rotation runs before any sensor reading.
        assertNull(compass.animation)
        // An accelerometer reading and then a magnetometer reading; after both, the compass is
        // expected to carry a RotateAnimation.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 9.81f)).build())
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, floatArrayOf(0f, 22f, -42f)).build())
        assertTrue(compass.animation is RotateAnimation)
        // The needle turns about its own centre, wherever it sits in its parent.
        val turn = compass.animation.apply { initialize(100, 100, 300, 600); startTime = 0 }
        val centre = floatArrayOf(50f, 50f)
        Transformation().also { turn.getTransformation(500, it) }.matrix.mapPoints(centre)
        // At 500 ms the point (50, 50) still maps to itself, so the pivot is the view's own centre
        // and not a point of the parent.
        assertEquals(50f, centre[0], 0.01f)
        assertEquals(50f, centre[1], 0.01f)
    }

    // Rules and error paths

    @Test
    fun aCountryWithoutTipsOrNumbersShowsTheNoDataViews() {
        // WE1002 is a booking whose country has neither advice nor emergency numbers.
        signIn("WE1002")
        val page = openTravelTips()
        val advice = tab(page, 3)
        // Child 1 of the view switcher is the no-data view; the advice tab shows it without a
        // wait, while the numbers tab below needs one.
        assertEquals(1, advice.findViewById<ViewAnimator>(R.id.viewSwitcher).displayedChild)
        assertEquals(app.getString(R.string.travel_advice_message_no_travel_advice_found), message(advice))
        val numbers = tab(page, 2)
        waitUntil { numbers.findViewById<ViewAnimator>(R.id.viewSwitcher).displayedChild == 1 }
        assertEquals(app.getString(R.string.emergency_numbers_message_no_numbers_found), message(numbers))
    }

    @Test
    fun currencyWithoutAnAnswerShowsNoDataAndRetries() {
        signIn()
        ApiStandIn.stop()
        // With the server stopped, the currency page cannot load its rates.
        val currency = tab(openTravelTips(), 1)
        val flipper = currency.findViewById<ViewAnimator>(R.id.viewFlipper)
        // In viewFlipper, child 2 holds the error message and child 1 the loaded rates.
        waitUntil { flipper.displayedChild == 2 }
        assertEquals(app.getString(R.string.error_cannot_connect), message(currency))

        // ensureRunning brings the server back before the retry.
        ApiStandIn.ensureRunning()
        currency.findViewById<View>(R.id.btnRefresh).performClick()
        waitUntil { flipper.displayedChild == 1 }
        assertEquals("1.00", currency.findViewById<TextView>(R.id.tvSelectedCurrencyValue).text.toString())
    }

    @Test
    fun aCurrencyAnswerAfterThePagesViewWentIsDroppedAndTheNewViewLoadsAgain() {
        signIn()
        val page = openTravelTips()
        val currency = tab(page, 1)
        waitUntil { currency.findViewById<TextView>(R.id.tvSelectedCurrencyValue).text.isNotEmpty() }
        // Asks again, and the page's view goes (the fragment stays) before the answer comes.
        val fragment = (page.findViewById<ViewPager>(R.id.vpMain).adapter as GeneralFragmentPagerAdapter).getItem(1)
        currency.findViewById<View>(R.id.btnRefresh).performClick()
        // Detaching destroys the fragment's view but keeps the fragment, while the new request is
        // still open.
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        Thread.sleep(1000)
        // The answer is handled while the fragment has no view, and handling it must not touch the
        // view that is gone.
        shadowOf(Looper.getMainLooper()).idle()

        // Attaching again creates a new view, which loads the rates anew until it shows 1.00.
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
        val again = fragment.requireView().findViewById<TextView>(R.id.tvSelectedCurrencyValue)
        waitUntil { again.text.toString() == "1.00" }
    }

    @Test
    fun aCountryWithoutCurrencyShowsTheError() {
        signIn()
        val page = openTravelTips()
        val fragment = (page.findViewById<ViewPager>(R.id.vpMain).adapter as GeneralFragmentPagerAdapter).getItem(1)
        // A presenter built with AQ alone and attached to the existing currency fragment, so the
        // awaited toast comes from this presenter's request.
        CurrencyExchangePresenter(arrayOf("AQ"), null).apply { attachView(fragment as CurrencyExchangeFragment) }.getCurrencyValues()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.currency_exchange_error_cant_find_currency) }
    }

    @Test
    fun todaysRemindersAreSetOnlyForPrayersStillToCome() {
        // The device's clock reads 15:00: Fajr and Dhuhr are past, Asr, Maghrib and Isha still to come.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The offset is 15:00 minus the current UTC time, so the local clock reads 15:00. At 10:30
        // UTC, 900 - 630 = 270 minutes gives a +04:30 zone. Offsets run from -08:59 to +15:00,
        // within ZoneOffset's range.
        withTimeZone(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(60 * (900 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE))))) {
            signIn()
            val prayers = tab(openTravelTips(), 0)
            waitUntil { prayers.findViewById<RecyclerView>(R.id.rvPrayerTimes).adapter!!.itemCount > 0 }
            val reminders = prayers.findViewById<View>(R.id.scEnableNotification).apply { performClick() }
            // The names are sorted alphabetically, so the check does not rest on alarm order; only
            // the three prayers after 15:00 get alarms.
            assertEquals(listOf("Asr", "Isha", "Maghrib"), prayerAlarms(reminders).map { it.getStringExtra("NOTIFICATION_MESSAGE") }.sorted())
        }
    }
}
