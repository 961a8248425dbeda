/*
 * Checks how the app starts. Without a saved file number, the login screen shows its form, and
 * text without its own font uses the app's default font. With a saved file number, the login
 * screen finishes and starts MainActivity, whose five bottom tabs each select a pager page.
 */
package com.belneza.withinearthuser

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.belneza.withinearthuser.ui.login.LoginActivity
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.utils.PrefsManager
import io.github.inflationx.calligraphy3.TypefaceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun withoutSessionTheLoginFormShows() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitUntil { login.findViewById<View>(R.id.etFileNumber) != null }
        // Each of the four form views must be visible, not merely present in the layout.
        for (id in listOf(R.id.etFileNumber, R.id.tvLogin, R.id.tvScanLogin, R.id.tvOrHint)) {
            assertEquals(View.VISIBLE, login.findViewById<View>(id).visibility)
        }
        // Text without its own font takes the app's default font.
        val font = TypefaceUtils.load(login.assets, "fonts/Gotham-Book.otf")
        assertNotNull(font)
        // assertSame requires the very Typeface object that load returns for that font file, not
        // an equal copy.
        assertSame(font, login.findViewById<TextView>(R.id.tvOrHint).typeface)
    }

    @Test
    fun savedSessionOpensMainWithFivePages() {
        // A saved file number alone is expected to make the login screen skip its form.
        PrefsManager.get().save("PREF_FILE_NUMBER", "WE1001")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The login screen finishes on its own, and the activity it started is then read from its
        // shadow.
        waitUntil { login.isFinishing }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.findViewById<RadioGroup>(R.id.rgBottomTab)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val pages = listOf(R.id.rbItinerary, R.id.rbDeals, R.id.rbTravelTips, R.id.rbProfile, R.id.rbHome)
        pages.forEachIndexed { i, id ->
            tabs.check(id)
            // Each tab selects the page one ahead, modulo 5: Itinerary (i = 0) is page 1, and Home
            // (i = 4) is (4 + 1) % 5 = 0.
            assertEquals((i + 1) % 5, pager.currentItem)
        }
        assertEquals(5, pager.adapter!!.count)
    }
}
