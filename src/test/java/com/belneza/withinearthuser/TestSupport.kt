package com.belneza.withinearthuser

import android.os.Looper
import com.belneza.withinearthuser.utils.PrefsManager
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** PrefsManager keeps the first test's preferences for the whole run: each test starts without a session. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun clearSession() = PrefsManager.get().removeAll()
}

/** Runs the main looper until the condition holds, as the device would while answers arrive. */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
