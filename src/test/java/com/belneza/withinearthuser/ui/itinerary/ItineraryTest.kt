/*
 * Robolectric tests for the Itinerary tab of MainActivity and the screens it opens. They cover the
 * Hotels and Services child fragments, the hotel and service details, the rep and driver tracking
 * rules, the reminders scheduled through AlarmManager, offline use of the lists saved in
 * PrefsManager, and the language of service names. File-level helpers open the tab, locate the
 * single child fragment of a type, collect the laid-out rows of a list, find a shown text view by
 * its trimmed text and climb from it to its list row. openServiceDetails() builds a detail
 * activity from the started intent and waits until its data has arrived. Dates are computed in the
 * fixed +08:00 offset kl. setNetwork() switches the network by handing the ConnectivityManager
 * shadow either the network info captured at construction or null.
 */
package com.belneza.withinearthuser.ui.itinerary

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.ApiStandIn
import com.belneza.withinearthuser.AppTest
import com.belneza.withinearthuser.texts
import com.belneza.withinearthuser.assertShows
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.itinerary.Hotel
import com.belneza.withinearthuser.models.itinerary.TransferService
import com.belneza.withinearthuser.receivers.ServiceNotificationReceiver
import com.belneza.withinearthuser.signIn
import com.belneza.withinearthuser.ui.home.driverTracking.DriverTrackingActivity
import com.belneza.withinearthuser.ui.home.driverTracking.RapTrackingActivity
import com.belneza.withinearthuser.ui.itinerary.hotels.HotelDetailsActivity
import com.belneza.withinearthuser.ui.itinerary.hotels.HotelsAdapter
import com.belneza.withinearthuser.ui.itinerary.hotels.HotelsFragment
import com.belneza.withinearthuser.ui.itinerary.services.ServicesDetailsActivity
import com.belneza.withinearthuser.ui.itinerary.services.ServicesFragment
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.ui.webView.WebViewActivity
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.waitUntil
import com.belneza.withinearthuser.withTimeZone
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.TimeZone

/** WE1001's trip: Kuala Lumpur (+08:00) from yesterday; a tall screen so every row is laid out. */
@Config(qualifiers = "w360dp-h3000dp")
class ItineraryTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Computed in the trip's +08:00 offset, so the date matches the city's calendar whatever the
     * device's zone.
     */
    private val yesterday = LocalDate.now(kl).minusDays(1)
    /**
     * Captured before any test turns the network off, so that setNetwork(true) can restore this
     * same info.
     */
    private val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo

    @Test
    fun itineraryFillsHotelsAndServicesAndShowsThemSavedWithoutNetwork() {
        val itinerary = openItinerary()
        val tabs = itinerary.view!!.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Hotels", "Services"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(PrefsManager.get().getString("PREF_ALL_HOTELS", "").contains("Merdeka Grand Hotel"))
        assertTrue(PrefsManager.get().getString("PREF_ALL_SERVICES", "").contains("Hotel to KL Sentral"))
        // Every text of every laid-out day row, kept to compare with the offline listing.
        val services = rows(child<ServicesFragment>(itinerary), R.id.rvServices).flatMap(::texts)

        setNetwork(false)
        // Already signed in; the reopened tab must fill from the saved prefs while the network is
        // off.
        val offline = openItinerary(signedIn = true)
        assertEquals(2, rows(child<HotelsFragment>(offline), R.id.rvHotels).size)
        // The offline services show exactly the same texts as the online ones.
        assertEquals(services, rows(child<ServicesFragment>(offline), R.id.rvServices).flatMap(::texts))
    }

    @Test
    fun hotelsShowEachStayAndOpenItsDetails() {
        val row = rows(child<HotelsFragment>(openItinerary()), R.id.rvHotels)[0]
        // Check-out falls four days after the check-in of yesterday.
        val checkOut = yesterday.plusDays(4)
        assertShows(row, "Merdeka Grand Hotel", "12 Jalan Bukit Bintang, Kuala Lumpur", "Mr. Khalid Al Mansouri", "4", "2",
                yesterday.format("dd"), yesterday.format("MMM"), checkOut.format("dd"), checkOut.format("MMM"))
        assertEquals(5f, row.findViewById<RatingBar>(R.id.ratingBar).rating)

        row.findViewById<View>(R.id.btnViewDetails).performClick()
        assertEquals(HotelDetailsActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun hotelDetailsShowTheBookingDealsMapAndDocument() {
        rows(child<HotelsFragment>(openItinerary()), R.id.rvHotels)[0].findViewById<View>(R.id.btnViewDetails).performClick()
        val details = Robolectric.buildActivity(HotelDetailsActivity::class.java, nextStarted()).setup().get()
        // The confirmation number is filled only once the details have arrived.
        waitUntil { details.findViewById<TextView>(R.id.tvConfirmationNumber).text.isNotEmpty() }
        assertShows(details.window.decorView, "Merdeka Grand Hotel", "12 Jalan Bukit Bintang, Kuala Lumpur", "$yesterday",
                "${yesterday.plusDays(4)}", "03:00 PM", "2", "MGH-55821", "Mr. Khalid Al Mansouri + 3", "Connecting rooms, high floor",
                "4", "Lobby Lounge afternoon tea")
        assertEquals(5f, details.findViewById<RatingBar>(R.id.rHotelRating).rating)

        val browser = ComponentName("browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        // Gives the package manager an https VIEW handler, so the map tap's intent has an activity
        // to resolve to.
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
                IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        details.findViewById<View>(R.id.ivLocationMap).performClick()
        // The map link queries the hotel's coordinates.
        assertTrue(nextStarted().dataString!!.endsWith("query=3.1466,101.708"))
        details.findViewById<View>(R.id.btnDownloadDetails).performClick()
        // The document opens through EXTRA_URL on the PDF path for service 101 in English.
        assertTrue(nextStarted().getStringExtra("EXTRA_URL")!!.endsWith("getServicePdf/101/en"))
    }

    @Test
    fun servicesListByDayScheduleTheirRemindersAndOpenTheirDetails() {
        val itinerary = openItinerary()
        // The first row is the earliest day.
        val day = rows(child<ServicesFragment>(itinerary), R.id.rvServices)[0]
        assertShows(day, yesterday.format("d MMM, yyyy"), yesterday.format("EEEE"), "KLIA to Bukit Bintang",
                "Pickup time: 02:30 PM", "Duration of trip: 1 hrs", "Bukit Bintang to Jalan Alor", "Pickup time: 07:00 PM")

        // Service 205 picks up in three days at 08:30; 201 starts within the hour, too soon for either reminder.
        val pickup = LocalDate.now(kl).plusDays(3).atTime(8, 30).toInstant(kl).toEpochMilli()
        // Only alarms whose PendingIntent targets ServiceNotificationReceiver are kept, each
        // mapped from its request code to its delay from now on the elapsed-realtime clock.
        val reminders = shadowOf(itinerary.requireActivity().getSystemService(AlarmManager::class.java)).scheduledAlarms
                .filter { shadowOf(it.operation).savedIntent.component?.className == ServiceNotificationReceiver::class.java.name }
                .associate { shadowOf(it.operation).requestCode to it.triggerAtTime - SystemClock.elapsedRealtime() }
        // Code 1205 fires 12 hours before service 205's pickup and code 12205 one hour before it;
        // 60000.0 allows one minute of drift.
        assertEquals((pickup - 12 * HOUR - System.currentTimeMillis()).toDouble(), reminders.getValue(1205).toDouble(), 60000.0)
        assertEquals((pickup - HOUR - System.currentTimeMillis()).toDouble(), reminders.getValue(12205).toDouble(), 60000.0)
        // With the elvis, the assertion passes only if both of service 201's reminder codes are
        // missing.
        assertNull(reminders[1201] ?: reminders[12201])

        // Climbs from the matching text to its list row and taps that row.
        row(find(day, "KLIA to Bukit Bintang")).performClick()
        assertEquals(ServicesDetailsActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun serviceDetailsShowTheTransferAndTrackTheRep() {
        val itinerary = openItinerary()
        // Parses the saved services JSON, flattens each transfer's service list and takes service
        // 201; single() fails if that id is missing or repeated.
        val listed = Gson().fromJson(PrefsManager.get().getString("PREF_ALL_SERVICES", ""), Array<TransferService>::class.java)
                .flatMap { it.service!! }.single { it.id == 201 }
        val details = openServiceDetails(itinerary, "Bukit Bintang to KLCC")
        // Date and pickup time are expected exactly as they were saved, so no date formatting is
        // assumed here.
        assertShows(details.window.decorView, "Hotel to Kuala Lumpur Tower", listed.date!!, listed.pickupTime!!, "Van (7 seats)", "30 mins", "4",
                "Bukit Bintang", "KLCC", "Khalid + 3", "Meet the rep in the lobby", "Batu Caves half day")

        details.findViewById<View>(R.id.rlTrackDriver).performClick()
        // This service has a rep, so its track row opens rep tracking.
        assertEquals(RapTrackingActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun repTrackingShowsTheRepPassedIn() {
        openServiceDetails(openItinerary(), "Bukit Bintang to KLCC").findViewById<View>(R.id.rlTrackDriver).performClick()
        val rep = Robolectric.buildActivity(RapTrackingActivity::class.java, nextStarted()).setup().get()
        // The rep card becomes visible once the rep's data is bound.
        waitUntil { rep.findViewById<View>(R.id.cvDriverDetails).visibility == View.VISIBLE }
        assertShows(rep.window.decorView, "Aisyah Rahim", "+60 12 777 0601", rep.getString(R.string.rap_assigned),
                rep.getString(R.string.rap_on_the_way))

        rep.findViewById<View>(R.id.tvPhoneNumber).performClick()
        // !! makes the test fail clearly when the tap started nothing.
        val dial = nextStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+60 12 777 0601", dial.data?.schemeSpecificPart)
    }

    // ---- rules and error paths ----

    @Test
    fun withoutNetworkOrSavedListsTheNoDataViewRetries() {
        signIn()
        setNetwork(false)
        // Opened without waiting for tabs, since none can load while offline with no saved lists.
        val itinerary = openItinerary(signedIn = true, loaded = false)
        val switcher = itinerary.view!!.findViewById<ViewSwitcher>(R.id.viewSwitcher)
        // Child 1 of the switcher is the no-data view that holds the connection error.
        assertEquals(1, switcher.displayedChild)
        assertShows(switcher, app.getString(R.string.error_cannot_connect))

        setNetwork(true)
        itinerary.view!!.findViewById<View>(R.id.btnRefresh).performClick()
        // With the network back, the refresh loads both tabs and the switcher returns to child 0.
        waitUntil { itinerary.view!!.findViewById<TabLayout>(R.id.tabLayout).tabCount == 2 }
        assertEquals(0, switcher.displayedChild)
    }

    @Test
    fun trackingOpensTheDriverWithinTwoHoursOfPickupOnly() {
        val itinerary = openItinerary()
        // Service 206 (a driver, no rep) picked up yesterday; the city tour is tomorrow at 09:00.
        openServiceDetails(itinerary, "Bukit Bintang to Jalan Alor").findViewById<View>(R.id.rlTrackDriver).performClick()
        val tracking = nextStarted()
        assertEquals(DriverTrackingActivity::class.java.name, tracking.component?.className)
        // The destination latitude extra is compared exactly (delta 0.0) with the hotel's
        // latitude.
        assertEquals(3.1466, tracking.getDoubleExtra("latDest", 0.0), 0.0)

        openServiceDetails(itinerary, "Kuala Lumpur city tour").findViewById<View>(R.id.rlTrackDriver).performClick()
        // Nothing is started for a service more than two hours from pickup; the toast explains
        // why.
        assertNull(nextStarted())
        assertEquals(app.getString(R.string.tracking_enable), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTransferWithoutTimeOffsetOpensTrackingByTheDevicesClockOnceItsDetailsArrived() {
        // WE1004's transfer 401 in Kampala picks up within the hour and comes without a time offset.
        withTimeZone(TimeZone.getTimeZone("Africa/Kampala")) {
            signIn("WE1004")
            // Only the row's intent is kept here; it is used twice below.
            row(find(child<ServicesFragment>(openItinerary(signedIn = true)).view!!, "Nakasero to Entebbe")).performClick()
            val opened = nextStarted()
            // Tapped while no details have arrived
            ApiStandIn.stop()
            Robolectric.buildActivity(ServicesDetailsActivity::class.java, opened).setup().get()
                    .findViewById<View>(R.id.rlTrackDriver).performClick()
            // Without details the tap only shows the tracking toast.
            assertEquals(app.getString(R.string.tracking_enable), ShadowToast.getTextOfLatestToast())

            ApiStandIn.ensureRunning()
            // Prefs are cleared and WE1004 signs in again on the restarted server before the same
            // intent is rebuilt.
            PrefsManager.get().removeAll()
            signIn("WE1004")
            val details = Robolectric.buildActivity(ServicesDetailsActivity::class.java, opened).setup().get()
            waitUntil { details.findViewById<TextView>(R.id.tvServiceName).text.isNotEmpty() }
            details.findViewById<View>(R.id.rlTrackDriver).performClick()
            // With details loaded and pickup near by the device's clock, tracking opens.
            assertEquals(DriverTrackingActivity::class.java.name, nextStarted().component?.className)
        }
    }

    @Test
    fun aHotelWithoutDatesShowsTheRestOfItsRow() {
        val hotels = child<HotelsFragment>(openItinerary())
        val list = hotels.view!!.findViewById<RecyclerView>(R.id.rvHotels)
        // The first saved hotel, parsed from its JSON.
        val first = Gson().fromJson(PrefsManager.get().getString("PREF_ALL_HOTELS", ""), Array<Hotel>::class.java)[0]
        (list.adapter as HotelsAdapter).addHotels(arrayListOf(first.copy(checkInDay = null, checkoutDay = "")))
        // The wait ends at a single laid-out row, the hotel just added.
        waitUntil { list.childCount == 1 }
        assertShows(list, "Merdeka Grand Hotel")
    }

    @Test
    fun theItineraryShownAgainInANewViewKeepsItsTabs() {
        val itinerary = openItinerary()
        val manager = itinerary.parentFragmentManager
        // Detaching and then attaching destroys the fragment's view and creates a new one.
        manager.beginTransaction().detach(itinerary).commitNow()
        manager.beginTransaction().attach(itinerary).commitNow()
        val tabs = itinerary.view!!.findViewById<TabLayout>(R.id.tabLayout)
        // The new view rebuilds both tabs, and the hotels tab lists both hotels again.
        assertEquals(2, tabs.tabCount)
        assertEquals(2, rows(child<HotelsFragment>(itinerary), R.id.rvHotels).size)
    }

    @Test
    fun ticketAndTourDetailsOpenInTheWebView() {
        val itinerary = openItinerary()
        openServiceDetails(itinerary, "Aquarium entry tickets").findViewById<View>(R.id.btnDownloadTicket).performClick()
        // The ticket opens through EXTRA_URL, which ends with the ticket file as its url
        // parameter.
        assertTrue(nextStarted().getStringExtra("EXTRA_URL")!!.endsWith("url=https://media.example/tickets/WE1001-204.pdf"))

        openServiceDetails(itinerary, "Kuala Lumpur city tour").findViewById<View>(R.id.tvDetails).performClick()
        val page = nextStarted()
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        // The tour details are passed as HTML in EXTRA_HTML.
        assertTrue(page.getStringExtra("EXTRA_HTML")!!.contains("Independence Square"))
    }

    @Test
    fun serviceNamesFollowTheChosenLanguage() {
        signIn()
        PrefsManager.get().save("PREF_LANGUAGE", "العربية")
        // Both language prefs are saved before the tab opens.
        PrefsManager.get().save("PREF_LANGUAGE_CODE", "ar")
        val tour = "جولة في مدينة كوالالمبور"
        // The row is found by its Arabic name, and the detail title shows the same text.
        assertEquals(tour, openServiceDetails(openItinerary(signedIn = true), tour).findViewById<TextView>(R.id.tvServiceName).text)
    }

    private fun setNetwork(on: Boolean) =
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(if (on) network else null)

    /**
     * Returns the next started intent, or null when nothing was started, which the assertNull
     * checks rely on.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity
}

/**
 * One hour in milliseconds.
 */
private const val HOUR = 3600000L
private val kl: ZoneOffset = ZoneOffset.of("+08:00")

/**
 * Formats with a pattern string, using the default locale for month and weekday names.
 */
private fun LocalDate.format(pattern: String) = format(DateTimeFormatter.ofPattern(pattern))

/** Signs in as WE1001 (unless signed in), opens the Itinerary tab and, when [loaded], waits for its two tabs. */
private fun openItinerary(signedIn: Boolean = false, loaded: Boolean = true): ItineraryFragment {
    if (!signedIn) signIn()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(R.id.rbItinerary).performClick()
    // single() fails unless exactly one ItineraryFragment is attached.
    val itinerary = main.supportFragmentManager.fragments.filterIsInstance<ItineraryFragment>().single()
    // Two tabs mean that the hotels and services have been loaded.
    if (loaded) waitUntil { itinerary.view!!.findViewById<TabLayout>(R.id.tabLayout).tabCount == 2 }
    return itinerary
}

/** Clicks the itinerary's service row showing [text] and opens the details it starts, once they have arrived. */
private fun openServiceDetails(itinerary: ItineraryFragment, text: String): ServicesDetailsActivity {
    // The tapped service row starts the details activity, whose intent is taken next.
    row(find(child<ServicesFragment>(itinerary).view!!, text)).performClick()
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val details = Robolectric.buildActivity(ServicesDetailsActivity::class.java, intent).setup().get()
    // A filled service name marks that the details have arrived.
    waitUntil { details.findViewById<TextView>(R.id.tvServiceName).text.isNotEmpty() }
    return details
}

/**
 * Fails unless exactly one child fragment of type T exists.
 */
private inline fun <reified T : Fragment> child(parent: Fragment): Fragment =
        parent.childFragmentManager.fragments.filterIsInstance<T>().single()

/**
 * Waits for at least one row and returns only the rows that are laid out.
 */
private fun rows(fragment: Fragment, listId: Int): List<View> {
    val list = fragment.view!!.findViewById<RecyclerView>(listId)
    waitUntil { list.childCount > 0 }
    return (0 until list.childCount).map(list::getChildAt)
}

/** The shown text view reading [text], ignoring surrounding blanks. */
private fun findOrNull(view: View, text: String): View? = when {
    // isShown requires the view and all its ancestors to be visible, so hidden copies of the text
    // do not match.
    view is TextView && view.isShown && view.text.toString().trim() == text -> view
    // Searches depth-first and returns the first match in child order.
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findOrNull(view.getChildAt(it), text) }
    else -> null
}

/**
 * On a miss, the failure lists every text the view shows.
 */
private fun find(view: View, text: String): View = findOrNull(view, text) ?: throw AssertionError("\"$text\" not shown in ${texts(view)}")

/** The list row holding [view]. */
private fun row(view: View): View = generateSequence(view) { it.parent as? View }.first { it.parent is RecyclerView }

