/*
 * Drives the login and main screens and prints their visible text instead of asserting. show
 * prints the login form and returns when no file number is given. Otherwise it fills the form,
 * picks a language from the popup list, prints again, and builds MainActivity from the intent the
 * login screen started.
 */
package com.belneza.withinearthuser

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.belneza.withinearthuser.ui.login.LoginActivity
import com.belneza.withinearthuser.ui.main.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

/**
 * The start command (README), not part of the test run: the app on the API stand-in as its users
 * start it, printing what each screen shows. With -Dfile.number=... it logs in, takes the first
 * language and opens the main screen.
 */
class ShowApp : AppTest() {

    @Test
    fun show() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitUntil { login.findViewById<View>(R.id.etFileNumber) != null }
        print(login)
        val fileNumber = System.getProperty("file.number") ?: return

        login.findViewById<EditText>(R.id.etFileNumber).setText(fileNumber)
        login.findViewById<View>(R.id.tvLogin).performClick()
        waitUntil { login.findViewById<View>(R.id.tvSelectLanguage).visibility == View.VISIBLE }
        login.findViewById<View>(R.id.tvSelectLanguage).performClick()
        // The language list is the content view of the latest popup window; performItemClick(0)
        // picks its first row as a tap would.
        shadowOf(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView).performItemClick(0)
        print(login)
        login.findViewById<View>(R.id.tvDone).performClick()

        // Building from nextStartedActivity gives the main screen the same intent and extras that
        // the login screen sent.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // A fixed pause gives the main screen's requests time to answer before its text is
        // printed.
        Thread.sleep(3000)
        print(main)
    }

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        // Views that are not shown, or that have no visible area on screen, are skipped together
        // with their children.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        // An empty text falls back to the hint so empty inputs still print their prompt, and blank
        // results are dropped.
        view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.toString() ?: "" }).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
