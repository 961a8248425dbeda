/*
 * Shows the details of one booked ground service and lets the user track its driver or rep, or
 * open its ticket. onCreate reads the service id from the intent, attaches the presenter and asks
 * it for the detail. The presenter answers through serviceDetail, which queues any today-activity
 * suggestions into homeItems and then calls showServiceDetails to fill the views and hand those
 * items to the recycler adapter. showServiceDetails also stores the service, rep, ticket link and
 * rep flag that onClick later reads, and tracking opens only inside the window that isTrackingOpen
 * computes from the service's date, pickup time and offset.
 */
package com.belneza.withinearthuser.ui.itinerary.services

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.models.home.HomeItem
import com.belneza.withinearthuser.models.home.TodayActivities
import com.belneza.withinearthuser.models.itinerary.Driver
import com.belneza.withinearthuser.models.itinerary.Response
import com.belneza.withinearthuser.models.itinerary.ServiceTransferDetail
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.ui.home.HomeAdapter
import com.belneza.withinearthuser.ui.home.PlacesAdapter
import com.belneza.withinearthuser.ui.home.driverTracking.DriverTrackingActivity
import com.belneza.withinearthuser.ui.home.driverTracking.RapTrackingActivity
import com.belneza.withinearthuser.ui.webView.WebViewActivity
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.getTimePerLanguage
import com.belneza.withinearthuser.utils.LocaleHelper
import com.belneza.withinearthuser.utils.PrefsManager

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator

import kotlinx.android.synthetic.main.activity_services_details.*

import okhttp3.ResponseBody

/**
 * Acts as the presenter's view, receiving loading state, the service detail and API errors, and as
 * the click listener for the tracking row and the ticket button.
 */
class ServicesDetailsActivity : AppCompatActivity(), View.OnClickListener, ServicesContract.View, PlacesAdapter.OnRequestBookingClick {

    private lateinit var homeAdapter: HomeAdapter

    /**
     * Attached in onCreate and detached in onDestroy.
     */
    private val presenter = ServiceDetailPresenter()

    /**
     * Stays null until showServiceDetails runs, so an early tap builds the text "null null", which
     * neither date pattern parses, and isTrackingOpen returns false.
     */
    private var service: Response? = null

    private val homeItems = ArrayList<HomeItem>()
    private var loadingDialog: LoadingDialog? = null
    private var ticketPdf: String? = null
    /**
     * Holds 0 when the extra is absent. It is sent to the presenter as text and passed on to both
     * tracking screens.
     */
    private var serviceID: Int? = null
    private var rep: Driver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services_details)
        serviceID = intent.getIntExtra(SERVICE_ID, 0)
        loadingDialog = LoadingDialog(this)
        presenter.attachView(this)
        // The recycler is set up before setListeners sends the request, so homeAdapter is
        // initialized before serviceDetail can call addItems.
        setupHomeRecycler()
        setListeners()
    }

    private fun setListeners() {
        presenter.getServiceDetail(serviceID.toString())
        toolbar.setNavigationOnClickListener { onBackPressed() }
        rlTrackDriver?.setOnClickListener(this)
        btnDownloadTicket?.setOnClickListener(this)

    }

    /**
     * Set by showServiceDetails and true only for a service of type 1 that has a rep; onClick uses
     * it to choose rep tracking over driver tracking.
     */
    private var isRapAssigned = false

    private fun showServiceDetails(driverDetail: ServiceTransferDetail?) {
        // Any language other than English shows nameAr, falling back to name when nameAr is null
        // or empty.
        if (PrefsManager.get().getString("PREF_LANGUAGE", "English") == "English") {
            tvServiceName?.text = driverDetail?.tranferService?.name
        } else {
            if (driverDetail?.tranferService?.nameAr.isNullOrEmpty()) {
                tvServiceName?.text = driverDetail?.tranferService?.name
            } else {
                tvServiceName?.text = driverDetail?.tranferService?.nameAr
            }
        }
        tvServiceDate?.text = driverDetail?.service?.groundServiceDate
        // getFormattedTime turns a 24-hour pickup time such as "14:05:00" into "02:05 PM", or into
        // "" if it cannot be parsed.
        tvPickupTime?.text = getTimePerLanguage(getFormattedTime(driverDetail?.service?.pickupTime), "hh:mm aaa")
        tvVehicleType?.text = driverDetail?.tranferService?.vehicle?.name
        // Integer division: 90 minutes gives 1, shown as "1 hrs", and 45 minutes gives 0, shown as
        // "45 mins".
        val hours = (driverDetail?.service?.serviceDuration ?: 0) / 60
        if (hours == 0) {
            tvDuration?.text = "${driverDetail?.service?.serviceDuration} ${getString(R.string.mins)}"
        } else {
            tvDuration?.text = "$hours ${getString(R.string.hrs)}"
        }
        tvGuestDetails.text = driverDetail?.service?.firstName
        tvRemarkDetails.text = driverDetail?.service?.clientRemark
        // With 2 adults and 1 child the count is 3, and the guest line gets the label for the
        // other 2 guests.
        val count = driverDetail?.service?.let {
            it.paxAdult + it.paxChild
        }
        tvNoOfPax?.text = count.toString()
        if (count != null) if (count > 1) tvGuestDetails.append(getString(R.string.hotel_details_label_guest_with_count, count - 1))

        // Type 1 is handled as a rep service that uses the track_rap label. Every other type,
        // including a null type, goes through the driver check.
        if (driverDetail?.tranferService?.serviceType != 1) {
            isRapAssigned = false

            if (driverDetail?.driver == null) {
                btnDownloadDetails.visibility = View.GONE
            }
        } else {
            isRapAssigned = false
            if (driverDetail.rep == null) {
                btnDownloadDetails.visibility = View.GONE
            } else {
                isRapAssigned = true
                rep = driverDetail.rep
            }
            btnDownloadDetails.text = getString(R.string.track_rap)
        }

        // Only types 1 and 2 show the pickup and drop-off row. The next block shows the details
        // link for every other type.
        if (driverDetail?.tranferService?.serviceType == 1 || driverDetail?.tranferService?.serviceType == 2) {
            rlServiceFromTo.visibility = View.VISIBLE
            tvServiceFrom.text = driverDetail.service?.pickUp
            tvServiceTo.text = driverDetail.service?.dropOff
        }


        if (driverDetail?.tranferService?.serviceType != 1 && driverDetail?.tranferService?.serviceType != 2) {
            tvDetails.visibility = View.VISIBLE
            tvDetails.setOnClickListener {
                if (!driverDetail?.tranferService?.htmlDetails.isNullOrEmpty()) {
                    WebViewActivity.startForHtml(this, driverDetail?.tranferService?.htmlDetails)
                } else {
                    Toast.makeText(this, getString(R.string.no_tour_details), Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Kept in the field so that the ticket button handler can later read it and rewrite it.
        ticketPdf = driverDetail?.service?.ticketPdf
        if (!ticketPdf.isNullOrEmpty()) {
            btnDownloadTicket.visibility = View.VISIBLE
        } else {
            btnDownloadTicket.visibility = View.GONE
        }

        service = driverDetail?.service

        // Image values that already carry an http or https scheme are loaded as they are. Any
        // other value is treated as a path and appended to the fixed media base.
        if (driverDetail?.service?.cityImage?.contains("https://") ?: false) {
            Glide.with(this).load(driverDetail?.service?.cityImage).into(ivHotelImage)
        } else if (driverDetail?.service?.cityImage?.contains("http://") ?: false) {
            Glide.with(this).load(driverDetail?.service?.cityImage).into(ivHotelImage)
        } else {
            Glide.with(this).load("https://media-host.example/image" + driverDetail?.service?.cityImage).into(ivHotelImage)
        }



        // homeItems already holds the suggestions that serviceDetail added before calling this
        // method.
        homeAdapter.addItems(homeItems)
    }

    private fun setupHomeRecycler() {
        homeAdapter = HomeAdapter(this)
        rvServices.layoutManager = LinearLayoutManager(this)
        rvServices.itemAnimator = SlideInUpAnimator()
        rvServices.adapter = homeAdapter
        rvServices.isNestedScrollingEnabled = false
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rlTrackDriver -> {
                // Both branches compare the service date and pickup time against the same window
                // and differ only in the screen they open.
                if (isRapAssigned) {
                    if (isTrackingOpen("${service?.groundServiceDate} ${service?.pickupTime}", service?.timeOffset
                                    ?: "")) {
                        // Tracking opens only within the two-hour window checked by
                        // isTrackingOpen.
                        RapTrackingActivity.start(this, serviceID, rep)
                    } else {
                        Toast.makeText(this, getString(R.string.tracking_enable), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    if (isTrackingOpen("${service?.groundServiceDate} ${service?.pickupTime}", service?.timeOffset
                                    ?: "")) {
                        // lat and lng come from the extras that start puts on the intent and
                        // default to 0.0.
                        DriverTrackingActivity.start(this, serviceID, intent.getDoubleExtra("lat", 0.00), intent.getDoubleExtra("lng", 0.00))
                    } else {
                        Toast.makeText(this, getString(R.string.tracking_enable), Toast.LENGTH_SHORT).show()
                    }
                }

            }
            R.id.btnDownloadTicket -> {
                // The prefix is written back into ticketPdf, and the result contains "://", so a
                // second tap does not add it again. A null ticketPdf makes the check null rather
                // than false, so it gets no prefix.
                if (ticketPdf?.contains("://") == false) {
                    ticketPdf = "https://media-host.example/image" + ticketPdf
                }
                // The ticket link is embedded in a document-viewer URL and opened in the in-app
                // web view.
                WebViewActivity.start(this, "http://drive.google.com/viewerng/viewer?embedded=true&url=$ticketPdf")
            }

        }
    }

    // True when the service starts no more than two hours from now, using the service's UTC offset when given.
    private fun isTrackingOpen(time: String, timeOffset: String): Boolean {
        if (time.isNotEmpty()) {
            // The 12-hour pattern is tried first. The device zone offset is then added, so the
            // start is compared as wall-clock millis.
            val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm aaa", Locale.ENGLISH)
            val date = try {
                sdf.parse(time)
            } catch (e: Exception) {
                val sdf2 = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH)
                // This is reached only when the 12-hour pattern fails. A second failure (no details
                // yet) means tracking is not open.
                sdf2.parse(time, ParsePosition(0)) ?: return false
            }.let { it.time + TimeZone.getDefault().getOffset(it.time) }


            // When an offset is given, the current wall time is UTC plus or minus that offset
            // instead of the device's time.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            val utcTime = calendar.timeInMillis
            // With no offset, the device's wall time is compared.
            var currentLocalTime = System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())

            if (timeOffset.isNotEmpty()) {
                // For "+05:30", index is 3, hours is "05" and minute is "30", so the offset is
                // 30·60000 + 5·3600000 = 19,800,000 ms.
                val index = timeOffset.indexOf(":")
                val sign = timeOffset.substring(0, 1)
                val hours = timeOffset.substring(1, index)
                val minute = timeOffset.substring(index + 1, timeOffset.length)

                val offset = (minute.toInt() * 60 * 1000L) + (hours.toInt() * 60 * 60 * 1000L)

                if (sign == "+") {
                    currentLocalTime = utcTime + offset
                } else {
                    currentLocalTime = utcTime - offset
                }
            }


            // 7,200,000 ms is two hours. A start that has already passed gives a negative
            // difference and also counts as open.
            if (date - currentLocalTime <= 7200000) {
                return true
            }
        }
        return false
    }

    /**
     * A null suggestion list becomes an empty one.
     */
    private fun getTodayActivities(todaySuggestions: ArrayList<DealData>?): TodayActivities {
        return TodayActivities(todaySuggestions ?: ArrayList())
    }

    companion object {
        private const val SERVICE_ID = "service_id"

        /**
         * The service id, lat and lng set here are the extras that onCreate and onClick read back.
         */
        fun start(context: Context, serviceID: Int?, lat: Double, lng: Double) {
            context.startActivity(Intent(context, ServicesDetailsActivity::class.java)
                    .putExtra(SERVICE_ID, serviceID).putExtra("lat", lat).putExtra("lng", lng))

        }
    }

    override fun onClicked(bookingId: String?) {
    }


    override fun attachBaseContext(newBase: Context) {
        // Applies the saved language code, which defaults to "en", before the ViewPump wrapper, so
        // the screen's strings follow the chosen locale.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"))))
    }


    override fun serviceDetail(driverDetail: ServiceTransferDetail?) {

        // A null suggestion list counts as zero, which hides the recycler.
        val count = driverDetail?.todayActivitySuggestion?.size ?: 0
        if (count > 0) {
            rvServices.visibility = View.VISIBLE
            // This must run before showServiceDetails, which hands homeItems to the adapter.
            homeItems.add(getTodayActivities(driverDetail?.todayActivitySuggestion))
        } else {
            rvServices.visibility = View.GONE
        }

        showServiceDetails(driverDetail)
    }


    /**
     * Error display is delegated to the shared displayApiError helper with the raw body and status
     * code.
     */
    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
        displayApiError(this, errorMessage, statusCode)
    }

    override fun apiFailure() {

    }

    /**
     * Shows or hides the dialog created in onCreate.
     */
    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    private fun getFormattedTime(dateInString: String?): String {
        // "kk" reads hours 1 to 24. A null or malformed input raises an exception, which is caught
        // and turned into "".
        val formatter = SimpleDateFormat("kk:mm:ss", Locale.ENGLISH)
        try {
            val date = formatter.parse(dateInString)
            return SimpleDateFormat("hh:mm aaa", Locale.ENGLISH).format(date)
        } catch (e: Exception) {
            return ""
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops the presenter from calling back into a destroyed activity.
        presenter.detachView()
    }
}
