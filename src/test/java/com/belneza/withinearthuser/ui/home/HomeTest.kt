/*
 * Robolectric tests that sign in, build MainActivity and drive its home fragment. They follow the
 * intents that the app starts into the deal details, suggestion detail, see-all list, dialer and
 * chat screens, and check what those screens show, what PrefsManager keeps and what ApiStandIn
 * records. Private helpers locate the home view, pick rows of the home RecyclerView by the text of
 * one of their views, open the support popup menu and sample the language flag's bitmap. Most
 * tests begin with home(), which signs in and waits for the list to fill. All tests share
 * PrefsManager and ApiStandIn, so a test that stops the server restarts it and clears the prefs
 * before signing in again. Several tests move the main looper's clock forward to reach timed
 * updates.
 */
package com.belneza.withinearthuser.ui.home

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belneza.withinearthuser.ApiStandIn
import com.belneza.withinearthuser.AppTest
import com.belneza.withinearthuser.texts
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.models.home.Home
import com.belneza.withinearthuser.ui.dealCategories.dealDetails.DealDetailsActivity
import com.belneza.withinearthuser.ui.home.homeListDetail.BookingSuccessDialog
import com.belneza.withinearthuser.ui.home.homeListDetail.HomeDetailActivity
import com.belneza.withinearthuser.ui.home.seeAllPlaces.SeeAllPlaceActivity
import com.belneza.withinearthuser.ui.home.seeAllPlaces.SeeAllPlacesAdapter
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.signIn
import com.belneza.withinearthuser.waitUntil
import com.zopim.android.sdk.prechat.ZopimChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The home page of MainActivity on the stand-in; a tall screen shows the whole list at once. */
@Config(qualifiers = "h2000dp")
class HomeTest : AppTest() {

    /**
     * A getter, so every use asks Robolectric for the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun string(id: Int) = app.getString(id)
    /**
     * A missing key reads as the empty-string fallback, which is why the first-service date is
     * checked only with isNotEmpty.
     */
    private fun prefs(key: String) = PrefsManager.get().getString(key, "")

    /**
     * setup() takes the activity through create, start and resume, so its fragments have views by
     * the time this returns.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Takes the first fragment that is a HomeFragment and throws if none is attached or its view
     * is not yet created.
     */
    private fun homeOf(main: MainActivity) = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()

    /** Signs in and waits for the home list of the main screen. */
    private fun home(): View {
        signIn()
        val home = homeOf(main())
        // The adapter must already be set; the wait ends once the list holds at least one row.
        waitUntil { home.findViewById<RecyclerView>(R.id.rvHome).adapter!!.itemCount > 0 }
        return home
    }

    /** The activity most recently started. */
    private fun started(): Intent = generateSequence { shadowOf(app).nextStartedActivity }.last()

    /**
     * Returns only the rows that are currently attached. The tall-screen qualifier keeps every row
     * of the home list attached.
     */
    private fun rows(list: View) = (list as RecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * Matches the exact text of the view with [id]. Rows without such a view are skipped through
     * the safe calls, and first() fails the test when no row matches.
     */
    private fun row(home: View, id: Int, text: String) =
        rows(home.findViewById(R.id.rvHome)).first { it.findViewById<TextView>(id)?.text?.toString() == text }
    private fun section(home: View, heading: Int) = row(home, R.id.tvTopHeading, string(heading))

    /**
     * Clicking rlBottom opens the support popup. The shadow's item listener is then called with
     * the chosen menu item, as a tap on it would do.
     */
    private fun choose(home: View, item: Int) {
        home.findViewById<View>(R.id.rlBottom).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /**
     * Waits until the flag's ImageView holds a BitmapDrawable and samples its centre pixel, for
     * example (50, 50) in a 100×100 bitmap.
     */
    private fun flagColor(home: View): Int {
        val flag = home.findViewById<ImageView>(R.id.ivLang)
        waitUntil { flag.drawable is BitmapDrawable }
        val bitmap = (flag.drawable as BitmapDrawable).bitmap
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    @Test
    fun homeListShowsItsSectionsInOrderAndSavesTheHomeAnswer() {
        val home = home()
        val shown = texts(home)
        // Texts expected in this top-to-bottom order, each located at its first index in the
        // flattened view texts.
        val order = listOf("Within Earth Travel Desk", "Kuala Lumpur", "31°C", "scattered clouds",
            string(R.string.item_upcoming_service_label_upcoming), "Bukit Bintang to KLCC",
            string(R.string.home_label_recommended_places), "Nasi Kandar Corner",
            string(R.string.home_label_what_i_can_do_today), "Batu Caves half day",
            "Discounts at Merdeka Grand Hotel", "Lobby Lounge afternoon tea")
        val at = order.map { shown.indexOf(it) }
        // -1 missing means every text was found, and an already sorted list means they appear in
        // order: indices [0, 3, 7] pass, [0, 7, 3] fail.
        assertTrue(shown.toString(), -1 !in at && at == at.sorted())
        val service = texts(row(home, R.id.tvSourceDestName, "Bukit Bintang to KLCC")).joinToString("|")
        // The leading .* lets any texts come before them; the row must end with the departure
        // time, a day-month-year date and the Track label.
        assertTrue(service, service.matches(Regex(".*\\|Departs at \\d\\d:\\d\\d [AP]M\\|\\d\\d \\w{3} \\d{4}\\|Track")))
        // Values that the home answer leaves in PrefsManager, read under these four keys.
        assertEquals(listOf("+60 3 2110 0000", "+08:00", "Kuala Lumpur", "Malaysia"),
            listOf("PREF_SUPPORT_NUMBER", "PREF_TIME_OFFSET", "city", "country").map { prefs(it) })
        assertTrue(prefs("PREF_FIRST_SERVICE_DATE").isNotEmpty())

        val clock = home.findViewById<TextView>(R.id.tvLocalTime)
        val time = clock.text.toString()
        // 61 seconds is more than a minute, so the shown time must have moved on by the next read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertNotEquals(time, clock.text.toString())
    }

    /** Drawn for real, the flags are a green disc (to switch to Arabic) and a blue one (to English). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun flagSwitchesToTheOtherLanguageAndRestartsMain() {
        signIn()
        val main = main()
        // Sampled before the click, while the English layout is showing.
        val english = flagColor(homeOf(main))
        assertTrue(Color.green(english) > Color.blue(english))
        homeOf(main).findViewById<View>(R.id.ivLang).performClick()

        assertEquals(listOf("ar", "العربية"), listOf(prefs("PREF_LANGUAGE_CODE"), prefs("PREF_LANGUAGE")))
        assertTrue(main.isFinishing)
        // The restarted MainActivity is built from the intent that the flag click started.
        val arabic = Robolectric.buildActivity(MainActivity::class.java, started()).setup().get()
        assertEquals("ar", arabic.resources.configuration.locales[0].language)
        val flag = flagColor(homeOf(arabic))
        assertTrue(Color.blue(flag) > Color.green(flag))
    }

    @Test
    fun supportMenuDialsTheSupportNumberAndOpensTheChat() {
        val home = home()
        choose(home, R.id.menu_call)
        val dial = started()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // getSchemeSpecificPart is decoded, so the check holds whether or not the app's Uri
        // encodes the spaces.
        assertEquals("tel:+60 3 2110 0000", "${dial.data!!.scheme}:${dial.data!!.schemeSpecificPart}")

        choose(home, R.id.menu_chat)
        // The chat activity is built from the intent that the chat menu item started.
        val chat = Robolectric.buildActivity(ZopimChatActivity::class.java, started()).setup().get()
        // The chat window must show exactly one text, which begins with a name line and then the
        // phone number.
        assertTrue(texts(chat.window.decorView).single().startsWith("Khalid\n+971 50 123 4567"))
    }

    @Test
    fun seeAllListsTheSectionAndItsRowsOpenDealsOrSuggestions() {
        val home = home()
        /** The list opens with the home's rows and then appends the server's second page. */
        fun seeAll(heading: Int, secondPage: Int): RecyclerView {
            // Counted before the click: the rows that the home section already shows.
            val places = section(home, heading).findViewById<RecyclerView>(R.id.rvPlaces).adapter!!.itemCount
            section(home, heading).findViewById<View>(R.id.btnSeeAll).performClick()
            val list = Robolectric.buildActivity(SeeAllPlaceActivity::class.java, started()).setup().get()
                .findViewById<RecyclerView>(R.id.rvSeeAllPlaces)
            // Ready once the list holds the home rows plus [secondPage] more and has laid out at
            // least one of them; 10 home rows and 1 more give the 11 checked below.
            waitUntil { list.adapter!!.itemCount == places + secondPage && list.childCount > 0 }
            return list
        }
        val recommended = seeAll(R.string.home_label_recommended_places, 1)
        assertEquals(11, recommended.adapter!!.itemCount)
        recommended.getChildAt(0).performClick()
        assertEquals(DealDetailsActivity::class.java.name, started().component?.className)
        // Position 10 is the last of 11; idling the looper lets the scrolled-to row bind before
        // its texts are read.
        recommended.scrollToPosition(10)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(recommended).contains("Armenian Street Batik"))

        // The second page adds nothing here, and a tap on the first row opens the suggestion's
        // detail.
        seeAll(R.string.home_label_what_i_can_do_today, 0).getChildAt(0).performClick()
        val detail = started()
        assertEquals(HomeDetailActivity::class.java.name, detail.component?.className)
        // The DealData extra carries the tapped suggestion, id 701.
        assertEquals("701", detail.getParcelableExtra<DealData>(HomeDetailActivity.EXTRA_DEAL_DATA)!!.id)
    }

    @Test
    fun suggestionDetailShowsThePlaceAndBooksTheChosenVehicle() {
        val home = home()
        // The first row of the today section's horizontal list opens its detail.
        section(home, R.string.home_label_what_i_can_do_today).findViewById<RecyclerView>(R.id.rvPlaces).getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(HomeDetailActivity::class.java, started()).setup().get()
        // Trims the text, so the blanks around layout strings do not affect the checks.
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString().trim()
        assertEquals("Batu Caves half day", text(R.id.tvNameHotel))
        assertEquals("Pickup from your hotel, 272 steps, about 4 hours.", text(R.id.tvTextHighlights))
        assertEquals("The limestone caves and temples north of the city.", text(R.id.tvDesc))
        val desc = detail.findViewById<TextView>(R.id.tvDesc)
        detail.findViewById<View>(R.id.tvReadMore).performClick()
        // Read more lifts the line limit and relabels the toggle; a second tap restores the 3-line
        // limit.
        assertEquals(Int.MAX_VALUE to string(R.string.readLess), desc.maxLines to text(R.id.tvReadMore))
        detail.findViewById<View>(R.id.tvReadMore).performClick()
        assertEquals(3 to string(R.string.readMore), desc.maxLines to text(R.id.tvReadMore))

        val prices = detail.findViewById<RecyclerView>(R.id.rvPricing)
        // Waits for at least two price rows, so that getChildAt(1) exists.
        waitUntil { prices.childCount > 1 }
        prices.getChildAt(1).performClick()
        // The 100 ms idle lets the selection finish before the cards are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val blue = ContextCompat.getColor(detail, R.color.blue_app)
        // Only the tapped second card takes the blue_app background.
        assertEquals(listOf(false, true, false), rows(prices).map { (it as CardView).cardBackgroundColor.defaultColor == blue })
        assertEquals("260RM", text(R.id.tvPrice))

        detail.findViewById<View>(R.id.tvBookNow).performClick()
        waitUntil { detail.fragmentManager.findFragmentByTag("") is BookingSuccessDialog }
        // The last recorded request pairs activity 701 with pricing 802, the option chosen above.
        assertTrue(ApiStandIn.records.readLines().last().contains("\"activity_id\": 701, \"pricing_id\": 802"))
    }

    // Rules and error paths

    @Test
    fun trackShowsOnlyForServicesWithADriver() {
        val home = home()
        // The visibility of the Track button in the upcoming-service row showing [service].
        fun track(service: String) = row(home, R.id.tvSourceDestName, service).findViewById<View>(R.id.btnTrack).visibility
        assertEquals(View.VISIBLE, track("Bukit Bintang to KLCC"))
        // This service's row keeps its Track button GONE.
        assertEquals(View.GONE, track("Dinner at Bukit Bintang"))
    }

    @Test
    fun withoutAnAnswerTheCannotConnectViewShowsAndItsRefreshRetries() {
        signIn()
        // Stopped before MainActivity is built, so the first home request cannot connect.
        ApiStandIn.stop()
        val home = homeOf(main())
        val message = home.findViewById<TextView>(R.id.tvMessage)
        waitUntil { message.isShown && message.text.toString() == string(R.string.error_cannot_connect) }

        // the restarted stand-in has forgotten the session
        ApiStandIn.ensureRunning()
        // Clears the saved prefs so that signIn() creates a new session on the restarted server.
        PrefsManager.get().removeAll()
        signIn()
        // The refresh button retries the request; the list returns and the cannot-connect message
        // goes away.
        home.findViewById<View>(R.id.btnRefresh).performClick()
        waitUntil { home.findViewById<View>(R.id.rvHome).isShown && texts(home).contains("Kuala Lumpur") }
    }

    @Test
    fun chatInArabicSwitchesToEnglishForTheChatThenBack() {
        signIn()
        // Arabic is saved before MainActivity is built, so the home screen starts with it.
        PrefsManager.get().save("PREF_LANGUAGE_CODE", "ar")
        choose(homeOf(main()), R.id.menu_chat)
        // Choosing chat switches the saved language to English before anything opens.
        assertEquals("en", prefs("PREF_LANGUAGE_CODE"))

        // Setting up MainActivity from that intent starts the chat activity, as the next assertion
        // checks.
        val english = Robolectric.buildActivity(MainActivity::class.java, started()).setup()
        assertEquals(ZopimChatActivity::class.java.name, started().component?.className)
        // Pausing and resuming, as when returning from the chat, puts Arabic back and restarts
        // MainActivity.
        english.pause().resume()
        assertEquals("ar", prefs("PREF_LANGUAGE_CODE"))
        assertEquals(MainActivity::class.java.name, started().component?.className)
    }

    @Test
    fun bookingWithoutAPriceOrWithoutAnAnswerShowsNoSuccess() {
        signIn()
        // Reads the home answer that sign-in left in prefs and takes its first today suggestion;
        // !! fails the test if no home is saved.
        val activity = PrefsManager.get().getObject("PREF_HOME_DATA", Home::class.java)!!.todaySuggestions[0]
        // Builds the detail screen for [deal] and taps Book now at once.
        fun book(deal: DealData) = Robolectric.buildActivity(HomeDetailActivity::class.java,
            Intent(app, HomeDetailActivity::class.java).putExtra(HomeDetailActivity.EXTRA_DEAL_DATA, deal)).setup().get()
            .also { it.findViewById<View>(R.id.tvBookNow).performClick() }

        // Without pricing, booking only shows the toast, and no success dialog is added under the
        // empty tag.
        val noPrice = book(activity.copy(pricing = null))
        waitUntil { ShadowToast.getTextOfLatestToast() == "This price option is no longer available." }
        assertNull(noPrice.fragmentManager.findFragmentByTag(""))

        ApiStandIn.stop()
        val noAnswer = book(activity)
        // With the server stopped, the wait ends once the latest dialog is no longer showing.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertNull(noAnswer.fragmentManager.findFragmentByTag(""))
    }

    @Test
    fun aBookingAnsweredAfterLeavingTheScreenShowsItsSuccessOnReturn() {
        signIn()
        val activity = PrefsManager.get().getObject("PREF_HOME_DATA", Home::class.java)!!.todaySuggestions[0]
        val controller = Robolectric.buildActivity(HomeDetailActivity::class.java,
            Intent(app, HomeDetailActivity::class.java).putExtra(HomeDetailActivity.EXTRA_DEAL_DATA, activity)).setup()
        controller.get().findViewById<View>(R.id.tvBookNow).performClick()
        // Captured right after the tap so that it can be watched while the screen is away.
        val loading = ShadowDialog.getLatestDialog()
        // Pause, state save and stop leave the screen while the booking request is still in
        // flight.
        controller.pause().saveInstanceState(Bundle()).stop()
        // The answer arrives, and the loading dialog closes, while the activity is stopped.
        waitUntil { !loading.isShowing }

        controller.start().resume()
        // The success dialog appears only after start and resume bring the screen back.
        waitUntil { controller.get().fragmentManager.findFragmentByTag("") is BookingSuccessDialog }
    }

    @Test
    fun aPriceWithoutItsVehicleStillShowsItsRow() {
        signIn()
        val activity = PrefsManager.get().getObject("PREF_HOME_DATA", Home::class.java)!!.todaySuggestions[0]
        // Every price option keeps its other fields but loses its vehicle.
        val noVehicle = activity.copy(pricing = activity.pricing!!.map { it.copy(vehicle = null) })
        val detail = Robolectric.buildActivity(HomeDetailActivity::class.java,
            Intent(app, HomeDetailActivity::class.java).putExtra(HomeDetailActivity.EXTRA_DEAL_DATA, noVehicle)).setup().get()
        val prices = detail.findViewById<RecyclerView>(R.id.rvPricing)
        // One row for each price option means that no option was dropped for lacking a vehicle.
        waitUntil { prices.childCount == activity.pricing!!.size }
    }

    @Test
    fun aRecycledSuggestionRowDropsTheDiscountOfItsEarlierDeal() {
        signIn()
        val activity = PrefsManager.get().getObject("PREF_HOME_DATA", Home::class.java)!!.todaySuggestions[0]
        // Only the first translation is kept, with a discount set; pricing is cleared in both
        // copies.
        val discounted = activity.copy(pricing = null, translation = listOf(activity.translation!![0].copy(discount = "20% off")))
        // No translations at all, so no discount text is available.
        val plain = activity.copy(pricing = null, translation = null)
        val context = main()
        // A bare list with a layout manager serves as the parent for holders created outside any
        // adapter flow.
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        fun badge(row: View) = row.findViewById<View>(R.id.llDiscount).visibility

        val place = PlacesAdapter(object : PlacesAdapter.OnRequestBookingClick {
            override fun onClicked(bookingId: String?) {}
        }, context, true, false).onCreateViewHolder(list, 0)
        place.bind(discounted)
        // The discount badge shows, and its text view reads "20%".
        assertEquals(View.VISIBLE to "20%", badge(place.itemView) to place.itemView.findViewById<TextView>(R.id.tvDiscount).text.toString())
        place.bind(plain)
        // Binding the deal without a discount must hide the badge again.
        assertEquals(View.GONE, badge(place.itemView))

        val seeAll = SeeAllPlacesAdapter(object : SeeAllPlacesAdapter.OnRequestBookingClick {
            override fun onClicked(bookingId: String?) {}
        }, context, true, false).onCreateViewHolder(list, 0)
        seeAll.bind(discounted)
        assertEquals(View.VISIBLE, badge(seeAll.itemView))
        seeAll.bind(plain)
        assertEquals(View.GONE, badge(seeAll.itemView))
    }

    @Test
    fun aRefreshedWeatherCardKeepsOneClock() {
        val home = home()
        PrefsManager.get().save("PREF_LANGUAGE_CODE", "ar")
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(home.findViewById(R.id.swipeRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The wait ends when the refreshed weather text is shown.
        waitUntil { texts(home).contains("غيوم متفرقة") }

        // Counts every ServicesUpdate broadcast sent so far.
        fun ticks() = shadowOf(app).broadcastIntents.count { it.action == "ServicesUpdate" }
        val before = ticks()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // One minute adds exactly one broadcast, so the refresh left a single clock running rather
        // than two.
        assertEquals(before + 1, ticks())
    }
}
