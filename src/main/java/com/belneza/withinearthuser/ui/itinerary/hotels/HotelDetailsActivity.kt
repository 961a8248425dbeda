/*
 * Shows the details of one booked hotel service, starting from the Hotel that start() puts into
 * the launch intent. onCreate reads that Hotel and asks the presenter for the service detail by
 * its id. The presenter answers through the HotelDetailContract.View callbacks: hotelDetail fills
 * the deals list and binds every field, and setLoading, apiError and apiFailure handle progress
 * and errors. The presenter is attached in onCreate and detached in onDestroy. The PDF download
 * through DownloadManager waits on a storage permission, and permission results go to the
 * dispatcher extension of the same name.
 */
package com.belneza.withinearthuser.ui.itinerary.hotels

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.models.home.HomeItem
import com.belneza.withinearthuser.models.home.HotelDeals
import com.belneza.withinearthuser.models.itinerary.Hotel
import com.belneza.withinearthuser.models.itinerary.HotelDetail
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.ui.home.HomeAdapter
import com.belneza.withinearthuser.ui.home.PlacesAdapter
import com.belneza.withinearthuser.ui.webView.WebViewActivity
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.getTimePerLanguage
import com.belneza.withinearthuser.utils.LocaleHelper
import com.belneza.withinearthuser.utils.MapUtils
import com.belneza.withinearthuser.utils.PermissionUtils
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.WebUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.text.SimpleDateFormat
import java.util.Locale
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator
import kotlinx.android.synthetic.main.activity_hotel_details.*
import okhttp3.ResponseBody
import permissions.dispatcher.PermissionRequest

class HotelDetailsActivity : AppCompatActivity(), PlacesAdapter.OnRequestBookingClick, HotelDetailContract.View {
    private val presenter = HotelDetailPresenter()
    private var loadingDialog: LoadingDialog? = null
    private var serviceID: String? = null
    /**
     * Set in onCreate before setListeners reads its id; the guest name and client remark shown on
     * screen come from this object, not from the fetched detail.
     */
    private lateinit var hotelBack: Hotel

    private lateinit var homeAdapter: HomeAdapter
    /**
     * Never cleared, so every hotelDetail call that has deals appends one more HotelDeals and
     * hands the whole list to addItems again.
     */
    private val homeItems: ArrayList<HomeItem> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_details)
        presenter.attachView(this)
        // Casting a missing extra to the non-null Hotel throws, so the activity must be opened
        // through start().
        hotelBack = intent.getParcelableExtra(EXTRA_HOTEL) as Hotel
        setListeners()
        setupHomeRecycler()
    }

    private fun setupHomeRecycler() {
        homeAdapter = HomeAdapter(this)

        rvServices.apply {
            layoutManager = LinearLayoutManager(this@HotelDetailsActivity)
            itemAnimator = SlideInUpAnimator()
            adapter = homeAdapter
            isNestedScrollingEnabled = false
        }
    }

    private fun setListeners() {
        serviceID = hotelBack.id
        loadingDialog = LoadingDialog(this)
        // Starts the network request whose answer arrives in hotelDetail.
        presenter.getServiceDetail(serviceID.toString())
        toolbar.setNavigationOnClickListener { onBackPressed() }
        btnDownloadDetails.setOnClickListener {
            // The viewer address is built from serviceID and the stored language code, which
            // defaults to "en" when none is saved.
            WebViewActivity.start(this, "http://drive.google.com/viewerng/viewer?embedded=true&url=https://travel-backend.example/userapi/getServicePdf/" + serviceID + "/" + PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"))
        }
    }


    @SuppressLint("SetTextI18n")
    private fun showHotelDetails(hotel: HotelDetail?) {
        // The same gray colour serves as placeholder and error image; DATA caches the source bytes
        // on disk.
        val requestOptions = RequestOptions().placeholder(android.R.color.darker_gray).diskCacheStrategy(DiskCacheStrategy.DATA).error(android.R.color.darker_gray)
        hotel?.let { hotelDetails ->

            //Set Map image
            Glide.with(this).load(MapUtils.getGoogleStaticMapUrl(hotelDetails.tranferService?.lat.toString(), hotelDetails.tranferService?.lng.toString()))
                    .apply(requestOptions).into(ivLocationMap)
            // A missing lat or lng turns into the text "null" through toString, both here and in
            // the static map request above.
            ivLocationMap.setOnClickListener { MapUtils.openGoogleMaps(this, hotelDetails.tranferService?.lat.toString(), hotelDetails.tranferService?.lng.toString()) }

            //Set other details

            val hiImage = hotelDetails.tranferService?.hotelImage

            //Set Hotel Image
            when {
                hiImage?.isNotEmpty() == true -> Glide.with(this).load(hiImage).apply(requestOptions).into(ivHotelImage)

                else -> if (hotelDetails.service?.cityImage?.contains("https://") == true) Glide.with(this).load(hotelDetails.service?.cityImage).into(ivHotelImage)
                else Glide.with(this).load("https://travel-backend.example/image${hotelDetails.service?.cityImage}").into(ivHotelImage)
            }

            val trans = hotelDetails.tranferService?.translation
            // The first translation entry wins over the untranslated name and address.
            if (!trans.isNullOrEmpty()) {
                tvHotelName.text = trans[0].name
                tvLocation.text = trans[0].address
            } else {
                tvHotelName.text = hotelDetails.tranferService?.hotelName
                tvLocation.text = hotelDetails.tranferService?.address
            }

            if (hotelDetails.tranferService?.stars?.isNotEmpty() == true)
                // Runs only for non-empty stars; the text must parse as a number, so "4.5" gives a
                // rating of 4.5f.
                rHotelRating.rating = hotelDetails.tranferService?.stars?.toFloat()!!

            tvCheckInDate.text = hotelDetails.service?.checkInDate
            tvCheckOutDate.text = hotelDetails.service?.checkOutDate
            // A stored "14:30:00" becomes "02:30 PM" before being localised with the same pattern;
            // a time that does not parse gives an empty string.
            tvCheckInTime.text = getFormattedTime(hotelDetails.tranferService?.checkInTime).getTimePerLanguage("hh:mm aaa")
            tvNoOfRooms.text = hotelDetails.service?.roomCount.toString()
            tvConfirmationNumber.text = hotelDetails.service?.cmfNo
            tvGuestDetails.text = hotelBack.guestName
            tvRemarkDetails.text = hotelBack.clientRemark
            tvNoOfNights.text = hotelDetails.service?.hotelNight.toString()

            // Stays null unless both adult and child counts are present.
            val total = hotelDetails.service?.paxAdult?.let { adult ->
                hotelDetails.service?.paxChild?.let { child ->
                    adult + child
                }
            }
            total?.apply {
                // Counts the other guests besides the named one: 2 adults and 1 child give 3, so
                // the label is appended with 2.
                if (this > 1) {
                    tvGuestDetails.append(getString(R.string.hotel_details_label_guest_with_count, this - 1))
                }
            }

            // Shows the list only when deals exist, the same condition under which hotelDetail
            // adds items to it.
            if (hotelDetails.deals?.size?:0 > 0) {
                rvServices.visibility = View.VISIBLE
            } else {
                rvServices.visibility = View.GONE
            }
        }
    }

    /**
     * Reached through the dispatcher once the storage permission is held; the file lands in the
     * public Downloads folder, named after the confirmation number, so a null number gives
     * "null.pdf".
     */
    fun downloadBookingDetails() {
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(WebUtils.getServicePdf(hotelBack.id ?: ""))

        val request = DownloadManager.Request(uri)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "${hotelBack.confirmationNumber}" + ".pdf")
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        downloadManager.enqueue(request)
    }

    fun showRationalForDownloadBooking(request: PermissionRequest) {
        PermissionUtils.showRationalDialog(this, R.string.permission_rational_storage_hotel_details, request)
    }


    fun onDownloadBookingPermissionDenied() {
        Toast.makeText(this, R.string.permission_denied_storage_hotel_details, Toast.LENGTH_LONG)
                .show()
    }


    fun onDownloadBookingNeverAskAgain() {
        PermissionUtils.showAppSettingsDialog(this, R.string.permission_never_ask_again_storage_hotel_details)
    }

    /**
     * The inner call has two arguments, so it resolves to the dispatcher extension rather than
     * back to this member.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun attachBaseContext(newBase: Context) {
        val pref = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        // The locale is applied to the base context first, and ViewPump then wraps that localised
        // context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase, pref)))
    }

    companion object {

        private const val EXTRA_HOTEL = "EXTRA_HOTEL"

        /**
         * Puts the Hotel under EXTRA_HOTEL, the key onCreate reads back.
         */
        fun start(context: Context, hotel: Hotel) {
            context.startActivity(Intent(context, HotelDetailsActivity::class.java)
                    .putExtra(EXTRA_HOTEL, hotel))
        }
    }

    override fun onClicked(bookingId: String?) {

    }

    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
        displayApiError(errorMessage, statusCode)
    }

    override fun apiFailure() {
        Toast.makeText(this, R.string.error_api_failure, Toast.LENGTH_SHORT).show()
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun hotelDetail(hotelDetail: HotelDetail?) {
        // Items are added before the fields are bound, and only when there is at least one deal.
        if ((hotelDetail?.deals?.size?:0) > 0) {
            // Only the first deal carries the hotel entry
            val hotelData = DealData.newInstance().apply {
                name = hotelDetail?.tranferService?.hotelName?:""
            }
            // The name falls back to an empty string when the transfer service has no hotel name.
            hotelDetail?.deals?.get(0)?.hotel = hotelData
            homeItems.add(getHotelDeals(hotelDetail?.deals))
            homeAdapter.addItems(homeItems)
        }
        hotelDetail?.let {
            showHotelDetails(it)
        }
    }

    /**
     * Null deals become an empty list.
     */
    private fun getHotelDeals(hotelDeals: ArrayList<DealData>?):HotelDeals {
        return HotelDeals(hotelDeals?: arrayListOf())
    }
    /**
     * Reads the time as 24-hour "kk:mm:ss" and rewrites it as 12-hour with an English AM/PM
     * marker. A null or malformed input throws inside the try block and comes back as "".
     */
    private fun getFormattedTime(time: String?): String {
        return try {
            val sdf = SimpleDateFormat("kk:mm:ss", Locale.ENGLISH)
            val dateObj = sdf.parse(time)
            SimpleDateFormat("hh:mm aaa", Locale.ENGLISH).format(dateObj)
        } catch (e: Exception) {
            ""
        }

    }
}
