/*
 * Checks MainActivity under Robolectric in three cases. An intent shaped like a driver-rating
 * notification opens the rating dialog, the pages' broadcast receivers are unregistered when the
 * screen is destroyed, and the profile picks up agent data after a recreate. Each test stores or
 * signs in a file number first, builds the activity through an ActivityController, and inspects
 * fragments, receivers or views.
 */
package com.belneza.withinearthuser.ui.main

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.AppTest
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.signIn
import com.belneza.withinearthuser.ui.home.driverTracking.RateDriverDialogFragment
import com.belneza.withinearthuser.ui.profile.ProfileFragment
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainTest : AppTest() {

    @Test
    fun driverRatingNotificationOpensTheRatingDialog() {
        PrefsManager.get().save("PREF_FILE_NUMBER", "WE1001")
        // The extras mimic a rating notification, and the test expects the dialog to show the
        // given driver name.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("t", "101").putExtra("driver_id", "7").putExtra("service_id", "3")
            .putExtra("driver_name", "Hafiz Rahman").putExtra("service_name", "Airport transfer")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

        // The dialog is looked up in the framework fragment manager, under its class name as tag.
        val dialog = main.fragmentManager.findFragmentByTag(RateDriverDialogFragment::class.java.name) as RateDriverDialogFragment
        assertEquals("Hafiz Rahman", dialog.view!!.findViewById<TextView>(R.id.tvDriverName).text.toString())
    }

    @Test
    fun closingTheMainScreenUnregistersItsPagesReceivers() {
        PrefsManager.get().save("PREF_FILE_NUMBER", "WE1001")
        // Counts the receivers the application holds for the ServicesUpdate action, so the count
        // before the screen opens is the baseline.
        fun receivers() = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(Intent("ServicesUpdate")).size
        val before = receivers()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(receivers() > before)
        // Goes through pause and stop before destroy, the order the system uses when the screen
        // closes.
        controller.pause().stop().destroy()
        assertEquals(before, receivers())
    }

    @Test
    fun agentDataAfterARotationRefreshesTheShownProfile() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits for the home list, so the first home answer has been handled before the saved data
        // is cleared.
        waitUntil { controller.get().findViewById<RecyclerView>(R.id.rvHome).adapter!!.itemCount > 0 }
        // The profile shown after the rotation has no agent until the home answer brings it.
        PrefsManager.get().save("PREF_HOME_DATA", "")
        // recreate rebuilds the activity and its fragments, as a rotation does.
        controller.recreate()
        val profile = controller.get().supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single().requireView()
        waitUntil { profile.findViewById<TextView>(R.id.tvAgentName).text.toString() == "Within Earth Travel Desk" }
    }
}
