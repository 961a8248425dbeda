/*
 * Exercises the profile tab of MainActivity and its contact page. It checks the traveller and
 * agent data shown, the intents for dialling, mailing, sharing and web links, the language switch,
 * and logout with its confirm, cancel, failure and rejection cases. The helpers share one
 * MainActivity in main, which profile() builds on first use; contact() and logout() go through
 * profile(). open() clicks a view and takes the next started intent from the application's shadow.
 * homeStatus() asks the server directly whether a token is still accepted, so logout can be
 * checked on both the app's and the server's side.
 */
package com.belneza.withinearthuser.ui.profile

import android.app.AlarmManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belneza.withinearthuser.ApiStandIn
import com.belneza.withinearthuser.AppTest
import com.belneza.withinearthuser.navigateUp
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.signIn
import com.belneza.withinearthuser.ui.login.LoginActivity
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.ui.webView.WebViewActivity
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.waitUntil
import com.bumptech.glide.request.SingleRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

class ProfileTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new test instance for each test, so main starts uninitialized in every test.
     */
    private lateinit var main: MainActivity

    /** Opens the main screen of the signed-in traveller (unless open) on the profile tab. */
    private fun profile(): View {
        if (!::main.isInitialized) main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab is clicked on every call, so the profile comes back after the contact page or
        // another tab.
        main.findViewById<View>(R.id.rbProfile).performClick()
        return main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single().requireView()
    }

    private fun contact(): View {
        profile().findViewById<View>(R.id.btnContact).performClick()
        // The contact page arrives as its own fragment, so its arrival is awaited before its view
        // is read.
        waitUntil { main.supportFragmentManager.fragments.any { it is ContactFragment } }
        return main.supportFragmentManager.fragments.filterIsInstance<ContactFragment>().single().requireView()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The address Glide was asked to load into the image view. */
    private fun imageUrl(view: ImageView) = SingleRequest::class.java.getDeclaredField("model")
        .apply { isAccessible = true }.get(view.getTag(R.id.glide_custom_view_target_tag))

    private fun open(view: View, id: Int): Intent {
        view.findViewById<View>(id).performClick()
        // Taking the intent removes it from the queue, so each call sees only the start caused by
        // its own click.
        return shadowOf(app).nextStartedActivity
    }

    /** Taps Log out on the profile and answers the confirmation with [button]. */
    private fun logout(button: Int) {
        profile().findViewById<View>(R.id.btnLogout).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.profile_logout_alert), shadowOf(dialog).message)
        // button is a DialogInterface BUTTON_ constant, choosing the positive or negative answer.
        dialog.getButton(button).performClick()
        // The answer may be handled after the click, so the helper returns only once the dialog
        // has closed.
        waitUntil { !dialog.isShowing }
    }


    /**
     * The saved session token, or an empty string when none is stored.
     */
    private fun token() = PrefsManager.get().getString("PREF_API_TOKEN", "")

    /** The status the stand-in answers a home request made with [token]. */
    private fun homeStatus(token: String) = (URL("${System.getProperty("api.host")}/userapi/home").openConnection() as HttpURLConnection)
        .run { requestMethod = "POST"; doOutput = true; outputStream.use { it.write("file_number=WE1001&api_token=$token".toByteArray()) }; responseCode }

    @Test
    fun profileShowsTravellerAndAgentAndSwitchesLanguage() {
        signIn()
        val profile = profile()
        assertEquals("Mr.Khalid Al Mansouri", text(profile, R.id.tvName))
        assertEquals("WE1001", text(profile, R.id.tvBookingNo))
        assertEquals("+971 50 123 4567", text(profile, R.id.tvMobileNo))
        assertEquals("Within Earth Travel Desk", text(profile, R.id.tvAgentName))
        assertEquals("https://media.example/agents/within-earth.png", imageUrl(profile.findViewById(R.id.ivAgentImage)))
        // Index 2 of the relative compound drawables is the end drawable, which holds the flag of
        // the offered language.
        val flag = profile.findViewById<TextView>(R.id.btnLanguage).compoundDrawablesRelative[2]
        assertEquals(R.drawable.saudi, shadowOf(flag).createdFromResId)

        // Switching language saves ar and starts MainActivity again while the current one
        // finishes.
        assertEquals(MainActivity::class.java.name, open(profile, R.id.btnLanguage).component?.className)
        assertEquals("ar", PrefsManager.get().getString("PREF_LANGUAGE_CODE", ""))
        assertTrue(main.isFinishing)
    }

    @Test
    fun contactShowsAgentDialsMailsSharesAndBackReturns() {
        signIn()
        val contact = contact()
        assertEquals("Within Earth Travel Desk", text(contact, R.id.tvName))
        assertTrue(imageUrl(contact.findViewById(R.id.ivImageAgent)).toString().endsWith("/agents/within-earth.png"))

        val dial = open(contact, R.id.tvCallFirst)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // schemeSpecificPart is the part after the scheme, here the bare number; for the mail
        // intent below it is the bare address.
        assertEquals("+60 3 2110 0001", dial.data!!.schemeSpecificPart)
        val mail = open(contact, R.id.tvMailFirst)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("desk@within-earth.example", mail.data!!.schemeSpecificPart)
        // The share click starts an intent whose EXTRA_INTENT carries the send intent, with the
        // agent's name and number as its text.
        val share = open(contact, R.id.ivShare).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Within Earth Travel Desk\n+60 3 2110 0001", share.getStringExtra(Intent.EXTRA_TEXT))

        // Going up from the toolbar is expected to remove the contact fragment.
        navigateUp(contact.findViewById(R.id.toolbar))
        waitUntil { main.supportFragmentManager.fragments.none { it is ContactFragment } }
    }

    @Test
    fun socialLinksAndFaqOpenInTheWebView() {
        signIn()
        val contact = contact()
        fun url(intent: Intent): String? {
            assertEquals(WebViewActivity::class.java.name, intent.component?.className)
            return intent.getStringExtra("EXTRA_URL")
        }
        assertEquals("https://social.example/withinearth", url(open(contact, R.id.ivFb)))
        // The twitter address is saved without a scheme.
        assertEquals("https://social.example/withinearth.news", url(open(contact, R.id.ivTwitter)))
        navigateUp(contact.findViewById(R.id.toolbar))
        // The FAQ button of the profile opens the API's FAQ page in the same WebViewActivity.
        assertEquals("https://travel-api.example/userapi/faq", url(open(profile(), R.id.btnFaq)))
    }

    @Test
    fun logoutCancelsServiceRemindersClearsSessionAndOpensLogin() {
        signIn()
        // Built here so its AlarmManager can be watched before logout; profile() later reuses this
        // instance.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val alarms = shadowOf(main.getSystemService(AlarmManager::class.java))
        main.findViewById<View>(R.id.rbItinerary).performClick()
        // Opening the itinerary schedules the service reminders that logout must cancel.
        waitUntil { alarms.scheduledAlarms.isNotEmpty() }
        val session = token()
        // Before logout the server accepts the token.
        assertEquals(200, homeStatus(session))

        logout(DialogInterface.BUTTON_POSITIVE)
        waitUntil { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("", token())
        // After logout no alarm is left scheduled.
        assertEquals(0, alarms.scheduledAlarms.size)
        // The server has ended the session.
        assertEquals(401, homeStatus(session))
    }

    @Test
    fun answeringNoKeepsTheSession() {
        signIn()
        // A negative answer must neither call the server nor close the screen.
        logout(DialogInterface.BUTTON_NEGATIVE)
        // Time for an answer, had a call been made.
        Thread.sleep(1000)
        // Runs whatever the wait posted to the main looper, so an answer would already have been
        // handled.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals("", token())
        assertFalse(main.isFinishing)
    }

    @Test
    fun failedLogoutKeepsTheSessionAndShowsTheError() {
        signIn()
        // With ApiStandIn stopped the logout request fails, so the session stays and the generic
        // error is shown.
        ApiStandIn.stop()
        logout(DialogInterface.BUTTON_POSITIVE)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_api_failure), ShadowToast.getTextOfLatestToast())
        assertNotEquals("", token())
        assertFalse(main.isFinishing)
    }

    @Test
    fun rejectedLogoutKeepsTheSessionAndShowsTheServersMessage() {
        signIn()
        // A token the server rejects makes it refuse the logout with its own message, which the
        // toast shows unchanged.
        PrefsManager.get().save("PREF_API_TOKEN", "expired")
        logout(DialogInterface.BUTTON_POSITIVE)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
    }
}
