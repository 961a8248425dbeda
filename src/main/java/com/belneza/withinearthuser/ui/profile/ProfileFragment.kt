/*
 * Shows the signed-in user's profile and their agent's details, all read from PrefsManager, and
 * routes taps on its buttons to navigation, sharing, a language switch and logout. The presenter
 * is attached in onViewCreated and detached in onDestroyView. Logout first asks for confirmation,
 * then calls presenter.performLogout. Its result comes back through logoutSuccess, logoutError or
 * logoutFailure, and setLoading drives the loading dialog while it runs. Changing the language
 * swaps the stored code and name between the first two entries of their arrays, then relaunches
 * MainActivity.
 */
package com.belneza.withinearthuser.ui.profile

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.Login
import com.belneza.withinearthuser.models.home.Home
import com.belneza.withinearthuser.models.itinerary.Service
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.ui.login.LoginActivity
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.ui.webView.WebViewActivity
import com.belneza.withinearthuser.utils.IntentActionUtils
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.ServiceNotificationUtils
import com.belneza.withinearthuser.utils.displayApiError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.fragment_profile.*

import okhttp3.ResponseBody

class ProfileFragment : Fragment(), View.OnClickListener, ProfileContract.View {

    /**
     * Created with the fragment, but it only gets a view in onViewCreated and loses it in
     * onDestroyView, so presenter callbacks are tied to the lifetime of the fragment's view.
     */
    private var presenter = ProfilePresenter()
    /**
     * Null until onViewCreated builds it from the view's context, so a setLoading call before then
     * does nothing.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Filled from the stored home data each time setViews runs. The image loader, the four
     * social-link branches and the share action all read it, and the social branches open nothing
     * when it is null.
     */
    private var agentData: Home? = null

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    /**
     * Order matters here: clearNotifications reads the "services" entry from prefs, which
     * removeAll would wipe. Finishing the host activity after starting LoginActivity keeps Back
     * from returning to the signed-in screens.
     */
    override fun logoutSuccess() {
        clearNotifications()
        PrefsManager.get().removeAll()
        startActivity(Intent(activity, LoginActivity::class.java))
        activity?.finish()
    }

    /**
     * The stored value is a JSON array of Service parsed with Gson. An empty string, a null result
     * or an empty list skips removal, and so does a detached fragment with no activity.
     */
    private fun clearNotifications() {
        val otherServiceNotificationData = PrefsManager.get().getString("services", "")
        if (otherServiceNotificationData.isNotEmpty()) {
            val serviceList: ArrayList<Service>? = Gson().fromJson(otherServiceNotificationData, object : TypeToken<ArrayList<Service>>() {

            }.type)
            if (serviceList != null && serviceList.isNotEmpty()) {
                activity?.let {
                    ServiceNotificationUtils.removeAllServiceNotifications(it, serviceList)
                }
            }
        }
    }

    /**
     * The error body and status code are handed to the activity's displayApiError extension.
     * Nothing is shown if the fragment has no activity.
     */
    override fun logoutError(errorBody: ResponseBody?, statusCode: Int) {
        activity?.displayApiError(errorBody, statusCode)
    }

    /**
     * Used when the call fails without a server response; it shows a generic short toast.
     */
    override fun logoutFailure() {
        Toast.makeText(activity, R.string.error_api_failure, Toast.LENGTH_SHORT).show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before the views are filled and listeners set, so any presenter
        // callback finds a view.
        presenter.attachView(this)
        loadingDialog = LoadingDialog(view.context)
        setViews()
        setListener()
        tvNotification?.text = "2"
    }

    fun setViews() {
        val languageTypesArray = context?.resources?.getStringArray(R.array.language_names)
        val language = PrefsManager.get().getString("PREF_LANGUAGE", "en")
        val user = PrefsManager.get().getObject("PREF_USER_PROFILE", Login::class.java)
        // For example, title "Dr", first name "Ann" and last name "Lee" produce "DrAnn Lee",
        // because only first and last names are joined with a space.
        tvName?.text = user?.title.toString() + user?.firstName + " " + user?.lastName
        tvBookingNo?.text = user?.fileNumber
        tvMobileNo?.text = user?.contact
        // The synthetic reference is checked because the button may not be present in the inflated
        // layout.
        if (btnLanguage != null) {
            // Entry 1 of language_names selects the oval background; the flag is the other language's.
            // Any other value, including the "en" default, takes the other flag.
            if (language == languageTypesArray?.get(1)) {
                ivOval?.setImageResource(R.drawable.background_oval_ar)
                btnLanguage.text = getString(R.string.profile_btn_change_language)
                btnLanguage.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(btnLanguage.context, R.drawable.uk), null)
            } else {
                btnLanguage.text = getString(R.string.profile_btn_change_language)
                btnLanguage.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireActivity(), R.drawable.saudi), null)
            }
        }
        agentData = PrefsManager.get().getObject("PREF_HOME_DATA", Home::class.java)
        setAgentData()
    }

    private fun setAgentData() {
        tvAgentName?.text = agentData?.agentName
        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.mipmap.ic_launcher)
        if (agentData?.agentImage != null && (agentData?.agentImage?.startsWith("https://") == true || agentData?.agentImage?.startsWith("http://") == true)) {
            activity?.let {
                Glide.with(it).asDrawable().load(agentData?.agentImage).apply(options).into(ivAgentImage)
            }
        } else {
            // Relative image paths are resolved against the server's image base URL
            activity?.let {
                Glide.with(it).asDrawable().load("https://travel-api.example/image" + agentData?.agentImage).apply(options)
                        .into(ivAgentImage)
            }
        }
    }

    /**
     * Every view registered here is handled by this fragment's onClick, which picks a branch by
     * view id.
     */
    private fun setListener() {
        btnNotifications.setOnClickListener(this)
        btnFaq.setOnClickListener(this)
        btnContact.setOnClickListener(this)
        btnLogout.setOnClickListener(this)
        btnLanguage.setOnClickListener(this)
        ivFb.setOnClickListener(this)
        ivInstagram.setOnClickListener(this)
        ivSnapchat.setOnClickListener(this)
        ivTwitter.setOnClickListener(this)
        ivShare.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {

            R.id.btnContact -> {
                // The contact screen replaces the host's whole content area
                // (android.R.id.content). It is added to the back stack, so Back returns to the
                // profile.
                activity?.supportFragmentManager?.beginTransaction()
                        ?.replace(android.R.id.content, ContactFragment())
                        ?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        ?.addToBackStack(null)
                        ?.commit()
            }

            R.id.btnFaq -> {
                WebViewActivity.start(view.context, "https://travel-api.example/userapi/faq")
            }

            R.id.btnLogout -> {
                showLogoutConfirmationDialog()
            }

            R.id.btnLanguage -> {
                changeLanguage()
            }

            R.id.ivFb -> {
                if (agentData?.facebook != null && agentData?.facebook?.contains("://") == true)
                    WebViewActivity.start(view.context, agentData?.facebook ?: "")
                else if (agentData?.facebook != null)
                    WebViewActivity.start(view.context, "https://" + agentData?.facebook)
            }

            R.id.ivTwitter -> {
                if (agentData?.twitter != null && agentData?.twitter?.contains("://") == true)
                    WebViewActivity.start(view.context, agentData?.twitter ?: "")
                else if (agentData?.twitter != null)
                    WebViewActivity.start(view.context, "https://" + agentData?.twitter)
            }

            R.id.ivSnapchat -> {
                if (agentData?.snapchat != null && agentData?.snapchat?.contains("://") == true)
                    WebViewActivity.start(view.context, agentData?.snapchat ?: "")
                else if (agentData?.snapchat != null)
                    WebViewActivity.start(view.context, "https://" + agentData?.snapchat)
            }

            R.id.ivInstagram -> {
                if (agentData?.instagram != null && agentData?.instagram?.contains("://") == true)
                    WebViewActivity.start(view.context, agentData?.instagram ?: "")
                else if (agentData?.instagram != null)
                    WebViewActivity.start(view.context, "https://" + agentData?.instagram)
            }

            R.id.ivShare -> {
                // The shared text is the agent name and the contact on separate lines.
                IntentActionUtils.openShare(ivShare.context, agentData?.agentName + "\n" + agentData?.contact)
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so only Yes or No closes it. Yes starts the logout request,
     * and the outcome arrives through the three logout callbacks. Nothing is shown if the fragment
     * is detached.
     */
    private fun showLogoutConfirmationDialog() {
        activity?.let {
            AlertDialog.Builder(it)
                    .setPositiveButton(R.string.button_yes, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            presenter.performLogout()
                        }
                    })
                    .setNegativeButton(R.string.button_no, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            di.dismiss()
                        }
                    })
                    .setCancelable(false)
                    .setMessage(R.string.profile_logout_alert)
                    .show()
        }
    }

    /**
     * This toggles between the first two languages. If the stored code (default "en") equals
     * language_codes[0], index 1 is saved; any other code, even an unknown one, saves index 0. The
     * code and the name are both saved because setViews compares the name, not the code, against
     * language_names[1].
     */
    private fun changeLanguage() {
        val languageTypesArray = resources.getStringArray(R.array.language_names)
        val languageCodes = resources.getStringArray(R.array.language_codes)
        val language = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        if (language == languageCodes[0]) {
            btnLanguage.text = getString(R.string.profile_btn_change_language)
            btnLanguage.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(btnLanguage.context, R.drawable.saudi), null)
            PrefsManager.get().save("PREF_LANGUAGE_CODE", languageCodes[1])
            PrefsManager.get().save("PREF_LANGUAGE", languageTypesArray[1])
        } else {
            btnLanguage.text = getString(R.string.profile_btn_change_language)
            btnLanguage.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(btnLanguage.context, R.drawable.uk), null)
            PrefsManager.get().save("PREF_LANGUAGE_CODE", languageCodes[0])
            PrefsManager.get().save("PREF_LANGUAGE", languageTypesArray[0])
        }
        // MainActivity is launched anew so its screens rebuild from the updated prefs. The current
        // activity is finished so the old-language instance is not left on the back stack.
        startActivity(Intent(activity, MainActivity::class.java))
        activity?.finish()
    }


    /**
     * Detaching stops late presenter callbacks from reaching destroyed views. Hiding the loader
     * keeps it from lingering over whatever screen comes next.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }
}
