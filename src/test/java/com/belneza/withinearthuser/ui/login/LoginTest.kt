/*
 * Drives the login screen under Robolectric against ApiStandIn. It covers file-number login and
 * its error toasts, scanning a code through FullScannerActivity, a denied camera permission, and
 * choosing a language before MainActivity opens. Each test builds LoginActivity through
 * loginScreen or the shared signIn helper, clicks views, and reads the outcome from PrefsManager,
 * ShadowToast, started intents or the next activity's configuration. Asynchronous answers are
 * awaited with waitUntil. The scanner test passes its code through the scanner.code system
 * property, which noScannerCode clears after every test.
 */
package com.belneza.withinearthuser.ui.login

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.belneza.withinearthuser.ApiStandIn
import com.belneza.withinearthuser.AppTest
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.ui.dealCategories.dealDetails.FullScannerActivity
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.signIn
import com.belneza.withinearthuser.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    private fun loginScreen(): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Waits until the file-number field exists, so callers can use the screen's views straight
        // away.
        waitUntil { login.findViewById<View>(R.id.etFileNumber) != null }
        return login
    }

    /**
     * True once the language chooser is visible, which the tests expect after a successful login.
     */
    private fun LoginActivity.languageShown() = findViewById<View>(R.id.tvSelectLanguage).visibility == View.VISIBLE

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @After
    fun noScannerCode() {
        // System properties belong to the whole JVM, so the scanned code is removed before it can
        // reach later tests.
        System.clearProperty("scanner.code")
    }

    @Test
    fun fileNumberLoginSavesTheSessionAndOffersTheLanguages() {
        // The lower-case entry we1001 is expected to be saved upper-cased, as WE1001.
        signIn("we1001")

        val prefs = PrefsManager.get()
        assertEquals("WE1001", prefs.getString("PREF_FILE_NUMBER", ""))
        assertTrue(prefs.getString("PREF_API_TOKEN", "").isNotEmpty())
        assertTrue(prefs.getString("PREF_USER_PROFILE", "").contains("WE1001"))
        assertTrue(prefs.getString("PREF_HOME_DATA", "").isNotEmpty())
    }

    @Test
    fun loginErrorsShowTheirMessages() {
        val login = loginScreen()
        val field = login.findViewById<EditText>(R.id.etFileNumber)
        val button = login.findViewById<View>(R.id.tvLogin)

        button.performClick()
        // An empty field is rejected at once, so this toast is read without waiting.
        assertEquals(string(R.string.login_error_enter_file_number), ShadowToast.getTextOfLatestToast())

        field.setText("NO0000")
        button.performClick()
        // Counting toasts tells the answer's toast apart from the earlier one: one from the empty
        // field, two once this request is answered.
        waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("No booking was found for file number NO0000.", ShadowToast.getTextOfLatestToast())

        // With ApiStandIn stopped the request gets no answer, so the generic failure toast is the
        // third and no token is saved.
        ApiStandIn.stop()
        button.performClick()
        waitUntil { ShadowToast.shownToastCount() == 3 }
        assertEquals(string(R.string.error_api_failure), ShadowToast.getTextOfLatestToast())
        assertTrue(PrefsManager.get().getString("PREF_API_TOKEN", "").isEmpty())
    }

    @Test
    fun scannedCodeFillsTheFieldAndLogsIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        System.setProperty("scanner.code", "WE1001")
        val login = loginScreen()
        login.findViewById<View>(R.id.tvScanLogin).performClick()

        // The scan button starts FullScannerActivity for a result, and the test runs that activity
        // itself.
        val scan = shadowOf(login).nextStartedActivityForResult
        assertEquals(FullScannerActivity::class.java.name, scan.intent.component?.className)
        val scanner = Robolectric.buildActivity(FullScannerActivity::class.java, scan.intent).setup().get()
        waitUntil { scanner.isFinishing }
        val result = shadowOf(scanner)
        // Hands the finished scanner's result code and intent back to the login screen, as if the
        // scanner had returned.
        shadowOf(login).receiveResult(scan.intent, result.resultCode, result.resultIntent)

        assertEquals("WE1001", login.findViewById<TextView>(R.id.etFileNumber).text.toString())
        // The scanned code is also submitted, so the language chooser shows once the login answer
        // arrives.
        waitUntil { login.languageShown() }
    }

    @Test
    fun deniedCameraAsksNothingFurther() {
        val login = loginScreen()
        login.findViewById<View>(R.id.tvScanLogin).performClick()
        val request = shadowOf(login).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        // Takes any activity started by the click, so the later assertNull sees only starts made
        // after the denial.
        shadowOf(login).nextStartedActivity

        // an ordinary denial, after which the device would allow a rationale next time
        shadowOf(login.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(shadowOf(login).nextStartedActivity)
        // No dialog is left showing after an ordinary denial.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun chosenLanguageOpensMainInThatLanguage() {
        val login = signIn()

        login.findViewById<View>(R.id.tvDone).performClick()
        // Tapping Done before a language is picked only shows an error toast.
        assertEquals(string(R.string.select_langauge_error), ShadowToast.getTextOfLatestToast())

        login.findViewById<View>(R.id.tvSelectLanguage).performClick()
        val languages = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // Picks the second entry of the popup list, which the locale check below expects to be
        // Arabic.
        shadowOf(languages).performItemClick(1)
        login.findViewById<View>(R.id.tvDone).performClick()

        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals("ar", main.resources.configuration.locales[0].language)

        // The home tab label matches main's own resources but not the application's default
        // strings, so the new activity really runs in the chosen locale.
        val home = main.findViewById<TextView>(R.id.rbHome).text.toString()
        assertEquals(main.getString(R.string.main_tab_home), home)
        assertNotEquals(string(R.string.main_tab_home), home)
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.window.decorView.layoutDirection)
    }
}
