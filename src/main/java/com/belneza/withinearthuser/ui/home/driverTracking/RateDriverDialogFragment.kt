/*
 * Lets the user give a driver a star rating for one service and submits it through
 * DriverTrackingPresenter. The driver and service ids and names come from the fragment arguments.
 * The bar's value is kept in rating and sent when Submit is tapped. The presenter reports back
 * through ratingDone, apiError or apiFailure, and only ratingDone closes the dialog.
 */
package com.belneza.withinearthuser.ui.home.driverTracking

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.DriverDetails
import com.belneza.withinearthuser.models.TrackDriver
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.isNetworkActiveWithMessage

import kotlinx.android.synthetic.main.rating_dialog.*

import okhttp3.ResponseBody

import org.json.JSONObject

class RateDriverDialogFragment : DialogFragment(), DriverTrackingContract.View {

    private val presenter = DriverTrackingPresenter()
    private var loadingDialog: LoadingDialog? = null
    /**
     * Whole stars only; stays 0 if the bar is never touched.
     */
    private var rating: Int = 0

    override fun driverTracking(data: TrackDriver?) {

    }

    override fun ratingDone() {
        Toast.makeText(activity, getString(R.string.thanks_for_feedback), Toast.LENGTH_SHORT).show()
        // dismissAllowingStateLoss lets the dialog close even after the host's state was saved.
        dismissAllowingStateLoss()
    }

    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
        // Skipped when the fragment has no activity.
        activity?.apply {
            displayApiError(this, errorMessage, statusCode)
        }
    }

    override fun apiFailure(localizedMessage: String?) {
        Toast.makeText(activity, localizedMessage, Toast.LENGTH_SHORT).show()
    }

    override fun dataServiceDriverDetails(data: DriverDetails?) {

    }

    override fun setLoading(isLoading: Boolean) {
       loadingDialog?.setLoading(isLoading)
    }

    override fun polyLine(jsonRootObject: JSONObject) {

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached.
        val dialog = Dialog(activity!!, R.style.RatingDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
         return inflater.inflate(R.layout.rating_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached here and detached in onDestroyView, so the presenter sees the view only while
        // it exists.
        presenter.attachView(this)
        loadingDialog= LoadingDialog(activity!!)
        val data = arguments

        tvDriverName.text = data?.getString("driver_name")
        tvTask.text = data?.getString("service_name")

        ratingBar.setOnRatingBarChangeListener { ratingBar, fl, b ->
            rating = fl.toInt()
        }
        tvSubmit.setOnClickListener {
            // Nothing is sent unless the network check returns true; missing ids are sent as empty
            // strings.
            if (activity?.let { isNetworkActiveWithMessage(it) } == true) {
                presenter.rateDriver(data?.getString("driver_id") ?: "",
                    data?.getString("service_id") ?: "",
                    rating.toString() )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

}
