/*
 * Runs the main screen: a five-page pager switched by a bottom radio group, with the saved
 * language applied whenever the activity's context is attached. onCreate sets up the pager, then
 * the tabs, then checks the launch extras for a driver-rating prompt. onPostResume uses the
 * "isSupport" and "isArabic" preference flags as a two-step handoff across resumes. A support
 * request opens chat, and the next resume toggles the language and restarts the activity. When
 * HomeFragment reports agent details, the live profile page is told to redraw.
 */
package com.belneza.withinearthuser.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.Login
import com.belneza.withinearthuser.ui.home.HomeFragment
import com.belneza.withinearthuser.ui.home.driverTracking.RateDriverDialogFragment
import com.belneza.withinearthuser.ui.profile.ProfileFragment
import com.belneza.withinearthuser.utils.LocaleHelper
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.setLogin
import com.zopim.android.sdk.api.ZopimChat
import com.zopim.android.sdk.model.VisitorInfo
import com.zopim.android.sdk.prechat.ZopimChatActivity

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), HomeFragment.OnAgentDetailsReceived {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setLogin(false)

        setupViewPager()
        setupBottomTab()
        // Runs only from onCreate here, so only the extras of the launching intent are inspected.
        checkNotificationData()
    }

    override fun onPostResume() {
        super.onPostResume()
        // A pending support request opens the chat and flags a language switch for the next resume
        if (PrefsManager.get().getBoolean("isSupport", false)) {
            // The saved profile may be missing; name and phone then fall back to empty strings.
            val loginObj = PrefsManager.get().getObject("PREF_USER_PROFILE", Login::class.java)
            ZopimChat.setVisitorInfo(
                VisitorInfo.Builder()
                    .name(loginObj?.firstName ?: "")
                    .email("")
                    .phoneNumber(loginObj?.contact ?: "")
                    .build()
            )
            startActivity(Intent(this, ZopimChatActivity::class.java))
            // Clearing the flag before returning means the chat opens once, not on every later
            // resume.
            PrefsManager.get().save("isSupport", false)
            PrefsManager.get().save("isArabic", true)
        } else if (PrefsManager.get().getBoolean("isArabic", false)) {
            // Cleared before switching so the restarted activity's own resume does not toggle the
            // language back.
            PrefsManager.get().save("isArabic", false)
            changeLanguage()
        }
    }

    // Toggles between the first two entries of the language arrays. If the stored code (default
    // "en") equals the first code, the second code and name are saved; any other stored value
    // falls back to the first pair. Both arrays need at least two entries.
    private fun changeLanguage() {
        val languageNames = resources.getStringArray(R.array.language_names)
        val languageCode = resources.getStringArray(R.array.language_codes)
        if (PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en") == languageCode[0]) {
            PrefsManager.get().save("PREF_LANGUAGE_CODE", languageCode[1])
            PrefsManager.get().save("PREF_LANGUAGE", languageNames[1])
        } else {
            PrefsManager.get().save("PREF_LANGUAGE_CODE", languageCode[0])
            PrefsManager.get().save("PREF_LANGUAGE", languageNames[0])
        }
        // A fresh instance runs attachBaseContext again, which is where the new code is applied;
        // finishing this one drops the old-locale screen.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun checkNotificationData() {
        // Only a "t" extra equal to "101" opens the rating dialog, and the whole bundle becomes
        // its arguments.
        intent.extras?.let { bundle ->
            if (bundle.containsKey("t") && bundle.getString(
                    "t"
                ) == "101"
            ) {
                val fragment = RateDriverDialogFragment()
                fragment.arguments = bundle
                fragment.show(fragmentManager, RateDriverDialogFragment::class.java.name)
            }
        }
    }

    private fun setupViewPager() {
        viewPager?.adapter = MainPagerAdapter(supportFragmentManager)
        // With five pages, a limit of four keeps every page alive from any position, so switching
        // tabs never recreates a page.
        viewPager?.offscreenPageLimit = 4
    }

    private fun setupBottomTab() {
        // Checked before the listener is attached, so no page change fires; the pager already
        // starts at index 0, which is HOME.
        rbHome?.isChecked = true
        // Each radio id maps to a MainPagerAdapter index; any other id leaves the page unchanged.
        rgBottomTab?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbHome -> viewPager.currentItem = MainPagerAdapter.HOME
                R.id.rbItinerary -> viewPager.currentItem = MainPagerAdapter.ITINERARY
                R.id.rbDeals -> viewPager.currentItem = MainPagerAdapter.DEALS
                R.id.rbTravelTips -> viewPager.currentItem = MainPagerAdapter.TRAVEL_TIPS
                R.id.rbProfile -> viewPager.currentItem = MainPagerAdapter.PROFILE
            }
        }
    }

    // Runs before onCreate: LocaleHelper applies the stored code (default "en") to the base
    // context, and ViewPump wraps the result.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            ViewPumpContextWrapper.wrap(
                LocaleHelper.onAttach(
                    newBase, PrefsManager.get().getString(
                        "PREF_LANGUAGE_CODE", "en"
                    )
                )
            )
        )
    }

    // instantiateItem returns the page the pager shows (also one restored from saved state), so
    // this refreshes the live profile page.
    override fun agentData() {
        // If the adapter or the page has another type, the safe casts give null and nothing is
        // refreshed.
        val fragment =
            (viewPager?.adapter as? MainPagerAdapter)?.instantiateItem(viewPager, MainPagerAdapter.PROFILE) as? ProfileFragment
        fragment?.setViews()
    }
}
