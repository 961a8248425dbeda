/*
 * Runs the app's entry screen: it first asks the Play update service whether an immediate update
 * is available, and then either opens the update handler screen or calls loadApplication.
 * loadApplication checks the saved file number and either forwards to MainActivity or inflates the
 * login layout and wires its listeners. A file number is typed in or scanned with the camera
 * (result code 105 fills the field and triggers the login click), and the presenter carries out
 * the login. loginSuccess then swaps the form for a language picker, and Done only continues to
 * MainActivity once a language has been picked. The presenter is attached only when the login
 * layout is shown, and it is detached in onDestroy.
 */
package com.belneza.withinearthuser.ui.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.appUpdateConfig.AppUpdateInformation
import com.belneza.withinearthuser.appUpdateConfig.UpdateHandlerActivity
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.models.deals.Deals
import com.belneza.withinearthuser.models.itinerary.Hotel
import com.belneza.withinearthuser.models.itinerary.HotelDetail
import com.belneza.withinearthuser.models.itinerary.ServiceTransferDetail
import com.belneza.withinearthuser.models.itinerary.TransferService
import com.belneza.withinearthuser.models.travelTips.EmergencyModel
import com.belneza.withinearthuser.models.travelTips.EmergencyNumber
import com.belneza.withinearthuser.models.travelTips.TravelTipsModel
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.ui.dealCategories.dealDetails.FullScannerActivity
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.hideKeyboard
import com.belneza.withinearthuser.utils.isNetworkActiveWithMessage
import com.belneza.withinearthuser.utils.LocaleHelper
import com.belneza.withinearthuser.utils.PermissionUtils
import com.belneza.withinearthuser.utils.PrefsManager
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.gson.Gson

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import kotlinx.android.synthetic.main.activity_login.*

import okhttp3.ResponseBody

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest

/**
 * Log tag, used when the update query fails.
 */
private const val TAG = "LoginActivity"

/**
 * Acts as the View half of LoginContract: the presenter reports login results back through the
 * override methods below.
 */
class LoginActivity : AppCompatActivity(), LoginContract.View {

    /**
     * Created in onCreate before checkForUpdates runs, so the spinner exists for the whole update
     * check; every call uses ?. on it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Must be assigned before checkForUpdates, which dereferences it with !!.
     */
    private var appUpdateManager: AppUpdateManager? = null
    val RC_APP_UPDATE = 1

    /**
     * Created with the activity, but it only receives this view in setListener, which means only
     * once the login layout is shown.
     */
    private val presenter: LoginContract.Presenter = LoginPresenter()

    private var countTravelTips = 0
    private var countEmergency = 0
    private var countServices = 0
    private var countServices2 = 0
    private var countHotel = 0
    private var countDeals = 0
    private var countOnce = 0
    private var sumTillNow = 0
    private var size = 0
    private var hotelsList = arrayListOf<Hotel>()
    private var hotelsDetailsList = arrayListOf<HotelDetail>()

    private var servicesList = arrayListOf<TransferService>()
    private var servicesDetailsList = arrayListOf<ServiceTransferDetail>()
    private var dealsList = arrayListOf<Deals>()
    private var numberList = arrayListOf<EmergencyModel>()
    private var travelList = arrayListOf<TravelTipsModel>()




    /**
     * The generated extension checkCameraWithPermissionCheck calls this once camera permission is
     * held; request code 105 is the one onActivityResult matches.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun checkCamera() {
        startActivityForResult(Intent(this, FullScannerActivity::class.java), 105)
    }


    /**
     * The dialog gets a request object whose proceed() asks for the permission again.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    fun showCameraRationale(request: PermissionRequest) {
        PermissionUtils.showRationalDialog(this, R.string.permission_camera_deny, request)
    }

    /**
     * Called by the dispatcher when the request is denied and the system no longer offers a
     * rationale, so only the app settings route is left.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onNeverAskAgainRationale() {
        PermissionUtils.showAppSettingsDialog(this, R.string.permission_camera_deny)
    }


    /**
     * No setContentView here: the layout is inflated only in loadApplication, so until the update
     * check finishes, only the loading dialog is visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog = LoadingDialog(this)

        appUpdateManager = AppUpdateManagerFactory.create(this)
        // Must come after both assignments above, because the update check uses loadingDialog and
        // appUpdateManager.
        checkForUpdates()
    }

    private fun getEmrNumForCountry() {
    }

    private fun getTravelTipsForCountry() {
    }

    private fun getServiceDetails() {
    }

    private fun getHotelDetails() {
    }

    private fun getInnerServiceDetais() {
    }

    private fun getDealsForEachService() {
    }

    // Data callbacks are not used on the login screen
    override fun emergencyNumbersReceived(emergencyNumbers: ArrayList<EmergencyNumber>) {
    }

    override fun itinerariesReceived(hotels: ArrayList<Hotel>, services: ArrayList<TransferService>) {
    }

    override fun serviceDetail(service: ServiceTransferDetail?) {
    }

    override fun dealCategoriesReceived(dealCategories: ArrayList<DealData>) {
    }

    override fun hotelDetail(service: HotelDetail?) {
    }

    override fun dataReceived(adviceList: ArrayList<EmergencyNumber>) {
    }

    /*
        ************************************************************
        Check whether an app update is available on the Play Store
        ************************************************************
         */


    private fun checkForUpdates() {
        // The spinner stays up during the asynchronous query; branches that open the update screen
        // hide it first, and the others hide it in loadApplication.
        loadingDialog?.setLoading(true)
        // The update screen opens only when an update is available, immediate updates are allowed,
        // and no saved record matches the offered version. For example, a saved appVersion of 41
        // against an available 42 opens the update screen, while 42 against 42 continues into the
        // app.
        appUpdateManager!!.appUpdateInfo.addOnSuccessListener(OnSuccessListener<AppUpdateInfo> { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                    loadingDialog?.setLoading(false)
                    // A previously started update is kept in this private preferences file as
                    // AppUpdateInformation JSON.
                    val sp = getSharedPreferences("APP_UPDATE_FILE", Context.MODE_PRIVATE)
                    // A missing key gives "", which is treated as no update having been started.
                    val startedUpdateJson = sp.getString("APP_UPDATE_KEY", "")!!
                    if (startedUpdateJson.isNotEmpty()) {
                        val startedUpdate = Gson().fromJson(sp.getString("APP_UPDATE_KEY", ""), AppUpdateInformation::class.java)
                        if (startedUpdate.appVersion != appUpdateInfo.availableVersionCode()) {
                            // This activity is not finished here, so it stays below the update
                            // screen.
                            startActivity(Intent(this, UpdateHandlerActivity::class.java))
                        } else {
                            loadApplication()
                        }
                    } else {
                        startActivity(Intent(this, UpdateHandlerActivity::class.java))
                    }
                } else {
                    loadApplication()
                }
            } else {
                loadApplication()
            }
        }).addOnFailureListener { exception ->
            Log.d(TAG, "checkForUpdates: " + exception.message)
            // A failed query does not block the user: the app carries on as if no update were
            // available.
            loadApplication()
        }
    }

    /*
      *********************************************************************
      Show the login screen, or open Main activity if already logged in
      *********************************************************************
       */


    private fun loadApplication() {
        // Hides the spinner shown by checkForUpdates; this is needed for the branches that reach
        // here without hiding it.
        loadingDialog?.setLoading(false)
        // Any non-empty stored file number skips the login form; only an empty value shows it.
        if (PrefsManager.get().getString("PREF_FILE_NUMBER", "").isEmpty()) {
            // The synthetic view references used in setListener and the login callbacks depend on
            // this layout being inflated first.
            setContentView(R.layout.activity_login)
            setListener()
        } else {
            val mainIntent = Intent(this, MainActivity::class.java)
            if (intent.extras != null)
                // Copies the launching intent's extras so MainActivity receives the same payload
                // this activity was started with.
                mainIntent.putExtras(intent.extras!!)
            startActivity(mainIntent)
            // Finishing removes this activity from the back stack, so Back does not return to the
            // login screen.
            finish()
        }
    }

    private fun setListener() {
        // Attached before any click handler can call performLogin.
        presenter.attachView(this)
        tvLogin.setOnClickListener {
            it.hideKeyboard()
            if (isNetworkActiveWithMessage(this)) {
                // The file number is trimmed, so "  AB12 " is sent as "AB12"; the device's
                // ANDROID_ID goes with it as the device id.
                presenter.performLogin(etFileNumber.text.toString().trim(), Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
            }
        }

        tvDone.setOnClickListener {
            // Only an item click in openLanguagePicker sets this flag, so Done shows the toast
            // until a language has been chosen.
            if (isLangSelected) {
                val mainIntent = Intent(this, MainActivity::class.java)
                if (intent.extras != null)
                    mainIntent.putExtras(intent.extras!!)
                startActivity(mainIntent)
                finish()
            } else {
                Toast.makeText(this, getString(R.string.select_langauge_error), Toast.LENGTH_SHORT).show()
            }
        }

        tvSelectLanguage.setOnClickListener {
            openLanguagePicker(tvSelectLanguage, this)
        }
        tvScanLogin?.setOnClickListener {
            // Checks camera permission first; checkCamera runs only once permission is held.
            checkCameraWithPermissionCheck()
        }
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Passes the result on so a camera grant can go on to open the scanner.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Routes to the two-argument extension in LoginActivityPermissionsDispatcher.kt, which handles
        // REQUEST_CHECKCAMERA.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Only a successful result from the scanner launched in checkCamera is handled; a
        // cancelled scan leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 105) {
            if (isNetworkActiveWithMessage(this)) {
                etFileNumber?.let {
                    // A missing "vendorId" extra clears the field to an empty string.
                    val vendorId = data?.getStringExtra("vendorId") ?: ""
                    it.setText(vendorId)
                }
            }
            // Runs the same handler as a manual tap, including its own network check.
            tvLogin?.callOnClick()
        }
    }

    /**
     * A successful login does not navigate yet; the user must pick a language and press Done
     * first.
     */
    override fun loginSuccess() {
        setLanguageViews()
    }

    /**
     * INVISIBLE keeps the login controls' space in the layout, while GONE on tvOrHint collapses
     * it.
     */
    private fun setLanguageViews() {

        etFileNumber.visibility = View.INVISIBLE
        tvLogin.visibility = View.INVISIBLE
        tvOrHint.visibility = View.GONE
        tvScanLogin.visibility = View.INVISIBLE
        tvFileNumberHeader.visibility = View.INVISIBLE


        tvDone.visibility = View.VISIBLE
        tvSelectLanguage.visibility = View.VISIBLE


    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        // The error body and status code are passed on unchanged for shared error display.
        displayApiError(this, errorBody, statusCode)
    }

    override fun fileNumberEmpty() {
        Toast.makeText(this, R.string.login_error_enter_file_number, Toast.LENGTH_SHORT).show()
    }

    override fun loginFailure() {
        Toast.makeText(this, R.string.error_api_failure, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any spinner still showing, so it does not outlive the activity.
        loadingDialog?.setLoading(false)
        // Also runs when attachView never did, for example when the app forwards straight to
        // MainActivity or to the update screen.
        presenter.detachView()
    }

    override fun attachBaseContext(newBase: Context) {
        // Applies the saved language code (default "en") first, then wraps that context with
        // ViewPump. A language picked later does not change this activity's context; it takes
        // effect in contexts created after the choice is saved.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"))))
    }

    /**
     * Becomes true on the first language selection and is never reset.
     */
    private var isLangSelected = false
    /**
     * language_names and language_codes are read as parallel arrays: position 1, for example,
     * saves languageCodes[1] as the code and languages[1] as the name, so both arrays must have
     * the same order and length.
     */
    fun openLanguagePicker(anchorView: View, context: Context) {
        val languages = resources.getStringArray(R.array.language_names)
        val languageCodes = resources.getStringArray(R.array.language_codes)
        val languagePickerPopup = ListPopupWindow(context)

        languagePickerPopup.setAdapter(ArrayAdapter<Any?>(context, R.layout.support_simple_spinner_dropdown_item, languages))
        // Modal, so a touch outside dismisses the popup instead of reaching the views below it.
        languagePickerPopup.isModal = true
        languagePickerPopup.anchorView = anchorView
        languagePickerPopup.width = LinearLayout.LayoutParams.WRAP_CONTENT
        languagePickerPopup.height = LinearLayout.LayoutParams.WRAP_CONTENT
        languagePickerPopup.setOnItemClickListener { _, _, position, _ ->
            isLangSelected = true
            tvSelectLanguage.text = languages[position]
            // Both the code and the display name are saved, so later screens can use either one.
            PrefsManager.get().save("PREF_LANGUAGE_CODE", languageCodes[position])
            PrefsManager.get().save("PREF_LANGUAGE", languages[position])
            languagePickerPopup.dismiss()
        }
        languagePickerPopup.show()
    }


}
