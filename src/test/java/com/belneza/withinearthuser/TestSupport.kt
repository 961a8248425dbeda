package com.belneza.withinearthuser

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.login.LoginActivity
import com.belneza.withinearthuser.utils.PrefsManager
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.util.TimeZone

/**
 * PrefsManager keeps the first test's preferences for the whole run: each test starts without a
 * session. The API stand-in runs before the app's first request, with the host made to look like the
 * device (Retrofit answers on the main looper only where java.vm.name is Dalvik; a device has an
 * ANDROID_ID, and its manifest's FirebaseInitProvider runs at start).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun clearSession() {
        System.setProperty("java.vm.name", "Dalvik")
        ApiStandIn.ensureRunning()
        PrefsManager.get().removeAll()
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        if (FirebaseApp.getApps(app).isEmpty()) Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
    }

    /** Answers still on their way reach this test's main looper, not the next test's start. */
    @After
    fun takeLateAnswers() {
        waitUntil { with(RetrofitClient.okClient.dispatcher()) { runningCallsCount() + queuedCallsCount() == 0 } }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The API stand-in (stubs/server), one process for the whole run, on the port that api.host names. */
object ApiStandIn {
    /** Found through a JVM-wide property: each Robolectric sandbox (e.g. per graphics mode) has its own ApiStandIn. */
    private val process: ProcessHandle?
        get() = System.getProperty("api.pid")?.let { ProcessHandle.of(it.toLong()).orElse(null) }

    /** The stand-in's record of booking requests, ratings and coupons, one JSON object a line. */
    val records = File("target/api-records.jsonl")

    val port: Int
        get() = System.getProperty("api.host")?.substringAfterLast(':')?.toInt()
            ?: ServerSocket(0).use { it.localPort }.also { System.setProperty("api.host", "http://127.0.0.1:$it") }

    fun ensureRunning() {
        if (process?.isAlive == true || isListening()) return
        val server = ProcessBuilder("python3", File("stubs/server/api_server.py").absolutePath, "--port", "$port",
            "--record", records.absolutePath)
            .redirectErrorStream(true).redirectOutput(File("target/api-server.log")).start()
        System.setProperty("api.pid", "${server.pid()}")
        waitUntil { isListening() }
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
    }

    fun stop() {
        process?.destroy()
        process?.onExit()?.join()
    }

    private fun isListening() = try {
        java.net.Socket("127.0.0.1", port).close(); true
    } catch (e: java.io.IOException) {
        false
    }
}

/** Logs in through the login screen on the stand-in, as a traveller would; the session is then saved. */
fun signIn(fileNumber: String = "WE1001"): LoginActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    waitUntil { login.findViewById<View>(R.id.etFileNumber) != null }
    login.findViewById<EditText>(R.id.etFileNumber).setText(fileNumber)
    login.findViewById<View>(R.id.tvLogin).performClick()
    waitUntil { login.findViewById<View>(R.id.tvSelectLanguage).visibility == View.VISIBLE }
    return login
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

/** Runs [block] with the device's time zone set to [zone], then puts the earlier zone back. */
fun withTimeZone(zone: TimeZone, block: () -> Unit) {
    val saved = TimeZone.getDefault()
    TimeZone.setDefault(zone)
    try {
        block()
    } finally {
        TimeZone.setDefault(saved)
    }
}

/** The trimmed texts of the shown text views under [view], in layout order. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString().trim())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun assertShows(view: View, vararg expected: String) {
    val shown = texts(view)
    expected.filterNot { it in shown }.let { assertTrue("missing $it in $shown", it.isEmpty()) }
}

/** Taps the toolbar's navigation (back) button. */
fun navigateUp(toolbar: Toolbar) = (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
