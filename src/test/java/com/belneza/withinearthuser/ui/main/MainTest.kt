package com.belneza.withinearthuser.ui.main

import android.content.Intent
import android.widget.TextView
import com.belneza.withinearthuser.AppTest
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.ui.home.driverTracking.RateDriverDialogFragment
import com.belneza.withinearthuser.utils.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class MainTest : AppTest() {

    @Test
    fun driverRatingNotificationOpensTheRatingDialog() {
        PrefsManager.get().save("PREF_FILE_NUMBER", "WE1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("t", "101").putExtra("driver_id", "7").putExtra("service_id", "3")
            .putExtra("driver_name", "Hafiz Rahman").putExtra("service_name", "Airport transfer")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

        val dialog = main.fragmentManager.findFragmentByTag(RateDriverDialogFragment::class.java.name) as RateDriverDialogFragment
        assertEquals("Hafiz Rahman", dialog.view!!.findViewById<TextView>(R.id.tvDriverName).text.toString())
    }
}
