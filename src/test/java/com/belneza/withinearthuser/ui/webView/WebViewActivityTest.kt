/*
 * Tests that WebViewActivity's two start helpers open it with the right content, a URL loaded into
 * the WebView or HTML loaded as data, and that the toolbar's up action finishes it. Each test
 * launches from a plain host activity, then builds WebViewActivity from the intent the host's
 * shadow recorded.
 */
package com.belneza.withinearthuser.ui.webView

import android.app.Activity
import android.webkit.WebView
import com.belneza.withinearthuser.AppTest
import com.belneza.withinearthuser.navigateUp
import com.belneza.withinearthuser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WebViewActivityTest : AppTest() {
    /**
     * JUnit makes a new test instance per method, so each test gets its own host and its own
     * record of started intents.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The activity that the last start call opened. */
    private fun started() = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

    @Test
    fun startLoadsThePageAndToolbarBackCloses() {
        WebViewActivity.start(host, "https://travel-api.example/userapi/faq")
        val activity = started()
        assertEquals("https://travel-api.example/userapi/faq", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        navigateUp(activity.findViewById(R.id.toolbar))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startForHtmlShowsTheGivenHtml() {
        WebViewActivity.startForHtml(host, "<p>Show the ticket at gate B.</p>")
        val webView = started().findViewById<WebView>(R.id.webView)
        // Only the HTML data is checked; the base URL it was loaded with is not asserted.
        assertEquals("<p>Show the ticket at gate B.</p>", shadowOf(webView).lastLoadDataWithBaseURL.data)
    }
}
