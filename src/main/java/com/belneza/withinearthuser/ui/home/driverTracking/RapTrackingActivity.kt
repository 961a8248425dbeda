/*
 * Shows the details of the driver assigned to one service and lets the user dial them. onCreate
 * attaches the activity to a DriverTrackingPresenter and asks for the service's details. The
 * presenter answers through dataServiceDriverDetails, which merges in the driver passed with the
 * intent before setDriverViews fills the card. Any API error or failure shows a message and leaves
 * the screen. onDestroy detaches the view, so later presenter callbacks skip it.
 */
package com.belneza.withinearthuser.ui.home.driverTracking

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.DriverDetails
import com.belneza.withinearthuser.models.TrackDriver
import com.belneza.withinearthuser.models.itinerary.Driver
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.utils.LocaleHelper
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.displayApiError

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.Timer

import kotlinx.android.synthetic.main.activity_rap_tracking.*

import okhttp3.ResponseBody

import org.json.JSONObject

class RapTrackingActivity : FragmentActivity(), DriverTrackingContract.View {
    private val presenter = DriverTrackingPresenter()
    private var loadingDialog: LoadingDialog? = null
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    private var scheduler: Timer? = null

    companion object {
        private const val IE_SERVICE_ID = "IE_SERVICE_ID"

        /**
         * The service id and the caller's driver travel as extras; onCreate and
         * dataServiceDriverDetails read them back.
         */
        fun start(context: Context, serviceId: Int?, rapData: Driver?) {
            context.startActivity(
                Intent(context, RapTrackingActivity::class.java)
                    .putExtra(IE_SERVICE_ID, serviceId)
                    .putExtra("data", rapData)
            )
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rap_tracking)

        presenter.attachView(this)
        loadingDialog = LoadingDialog(this)
        scheduler = Timer()

        // A missing service id falls back to 0.
        presenter.getServiceDriverDetails(intent.getIntExtra(IE_SERVICE_ID, 0))

        setListeners()
    }

    private fun setListeners() {
        ivClose.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * This screen does not use tracking, route or rating results.
     */
    override fun driverTracking(data: TrackDriver?) {

    }

    override fun polyLine(jsonRootObject: JSONObject) {

    }

    override fun ratingDone() {

    }

    override fun attachBaseContext(newBase: Context) {
        // The saved language is applied first, then ViewPump wraps the result; the !! throws if
        // the preference returns null.
        super.attachBaseContext(
            ViewPumpContextWrapper.wrap(
                LocaleHelper.onAttach(
                    newBase, PrefsManager.get().getString(
                        "PREF_LANGUAGE_CODE", "en"
                    )!!
                )
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the loading dialog in case a request was still running.
        loadingDialog?.setLoading(false)
        scheduler?.cancel()
        // Once detached, callbacks for requests still in flight reach no view.
        presenter.detachView()
    }
    override fun dataServiceDriverDetails(data: DriverDetails?) {
        // The driver passed in with the intent overrides the fetched details
        val driverData=intent.getParcelableExtra<Driver?>("data")
        // Each field takes the intent driver's value as text. toString on a null gives the text
        // "null", so without the extra the name shows "null null". If data itself is null, no
        // field is set.
        data?.driverId = driverData?.id.toString()
        data?.firstName = driverData?.first_name.toString()
        data?.lastName = driverData?.last_name.toString()
        data?.image = driverData?.image.toString()
        data?.contactNumber= driverData?.contact_number.toString()
        setDriverViews(data)
    }

    private fun setDriverViews(data: DriverDetails?) {
        // The card stays hidden until details arrive.
        cvDriverDetails.visibility = View.VISIBLE
        tvDriverOnWay.text = getString(R.string.rap_on_the_way)
        val driverName = "${data?.firstName} ${data?.lastName}"
        tvDriverName.text = driverName
        tvVehicleModel.text = getString(R.string.rap_assigned)
        tvPhoneNumber.text = data?.contactNumber
        tvPhoneNumber.setOnClickListener {
                // With no number, the dialer opens with an empty string.
                takeToCall(data?.contactNumber ?: "")
        }

        // Black shows while the image loads and when it fails; DATA keeps the downloaded source on
        // disk.
        val options = RequestOptions()
                .placeholder(android.R.color.black)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(android.R.color.black)

        Glide.with(this)
            .load(data?.image)
            .apply(options)
            .into(ivUserImage)
    }

    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
        displayApiError(this, errorMessage, statusCode)
        // Both error paths close the screen after showing the message.
        onBackPressed()
    }

    override fun apiFailure(localizedMessage: String?) {
        Toast.makeText(this, localizedMessage, Toast.LENGTH_SHORT).show()
        onBackPressed()
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }
    private fun takeToCall(contactNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        startActivity(
                Intent(
                        Intent.ACTION_DIAL,
                        Uri.fromParts("tel", contactNumber, null)
                )
        )
    }
}
