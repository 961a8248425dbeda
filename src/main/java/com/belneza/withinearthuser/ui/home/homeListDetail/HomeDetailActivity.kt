/*
 * Shows one deal passed in through the launching Intent and lets the user request a booking for
 * it. onCreate inflates the layout, and setViews fills it in one of two ways: as a hotel deal when
 * hotelId is non-empty, or as a tour with a duration and a horizontal pricing list. setListeners
 * then attaches the presenter and the click handlers, and setToolbar wires back navigation. The
 * pricing adapter reports a chosen option through onRequest, which stores pricingId and activityId
 * for the Book Now request. The HomeContract.View callbacks handle loading, API errors and booking
 * success.
 */
package com.belneza.withinearthuser.ui.home.homeListDetail

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.models.deals.Pricing
import com.belneza.withinearthuser.models.home.HomeItem
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.ui.home.HomeContract
import com.belneza.withinearthuser.ui.home.HomePresenter
import com.belneza.withinearthuser.utils.LocaleHelper
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.ScreenUtil
import com.belneza.withinearthuser.utils.displayApiError

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.ArrayList

import okhttp3.ResponseBody

class HomeDetailActivity : AppCompatActivity(), View.OnClickListener, VehicleBookingAdapter.OnRequestBooking, HomeContract.View {

    private var adapter: VehicleBookingAdapter? = null
    private var dealData: DealData? = null
    private lateinit var loadingDialog: LoadingDialog
    private val presenter: HomeContract.Presenter = HomePresenter()
    /**
     * Both ids start at 0. setAdapter sets them to the first pricing option, onRequest replaces
     * them on each selection, and Book Now sends them to the presenter.
     */
    private var pricingId: Int? = 0
    private var activityId: Int? = 0

    companion object {
        const val EXTRA_DEAL_DATA = "EXTRA_DEAL_DATA"
        /**
         * Puts the deal in the Intent under EXTRA_DEAL_DATA, and setViews reads it back with
         * getParcelableExtra.
         */
        fun start(context: Context, dealDetails: DealData) {
            context.startActivity(Intent(context, HomeDetailActivity::class.java).putExtra(EXTRA_DEAL_DATA, dealDetails))
        }
    }

    /**
     * The pricing adapter calls this when an option is picked. Price and currency are joined with
     * no separator, so "120" and "$" display as "120$".
     */
    override fun onRequest(bookingId: Int?, activityId: Int?, price: String?, currency: String?) {
        this.pricingId = bookingId
        this.activityId = activityId
        findViewById<TextView>(R.id.tvPrice)?.setText(price + currency)
    }

    /**
     * loadingDialog must exist before setListeners attaches the presenter, because setLoading and
     * onDestroy use it without a check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_details)
        loadingDialog = LoadingDialog(this)
        setViews()
        setListeners()
        setToolbar()
    }

    private fun setViews() {

        // This is null when the extra is absent. In that case the null check below routes to the
        // tour branch, and every later access falls through safe calls.
        dealData = intent.getParcelableExtra(EXTRA_DEAL_DATA)

        var options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(android.R.color.darker_gray)
                .error(android.R.color.darker_gray)

        // The image path is built from the deal's image, a 192dp height converted to pixels, and
        // the screen width in pixels.
        Glide.with(this)
                .load("https://app.example/image" + (dealData?.image) + "/" + ScreenUtil.pxFromDp(192) + "/" + resources.displayMetrics.widthPixels)
                .apply(options)
                .into(findViewById<ImageView>(R.id.ivImage))

        val hotelId = dealData?.hotelId

        // Hotel deals show booking numbers and a discount instead of tour pricing
        if (dealData != null && (hotelId?.length ?: 0) > 0) {
            findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
            findViewById<TextView>(R.id.tvBookNow).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvPricing).visibility = View.GONE
            findViewById<TextView>(R.id.tvBookingNumberHint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvBookingNumber).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvHotelNumberHint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvHotelConfirmNumber).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvHighlights).text = getString(R.string.deal_highlight)
            findViewById<TextView>(R.id.tvPricing).text = getString(R.string.discount_price)
            findViewById<TextView>(R.id.tvHotelConfirmNumber).setText(dealData?.hotelCmfNo)
            // The booking number comes from stored preferences and is empty if it was never saved.
            findViewById<TextView>(R.id.tvBookingNumber).setText(PrefsManager.get().getString("PREF_FILE_NUMBER", ""))
            // Only the first translation is used, both here and in every later translation lookup.
            if ((dealData?.translation?.size ?: 0) > 0) {
                findViewById<TextView>(R.id.tvPrice)
                        .setText(dealData?.translation?.get(0)?.discount)
                findViewById<TextView>(R.id.tvNameHotel)?.setText(dealData?.translation?.get(0)?.title)
                if (dealData?.translation?.get(0)?.html != null) {
                    // The flag-taking fromHtml overload exists from API 24 (N), so older devices
                    // use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                              findViewById<TextView>(R.id.tvTextHighlights).setText(Html.fromHtml(dealData?.translation?.get(0)?.html, Html.FROM_HTML_MODE_COMPACT))
                    } else {
                          findViewById<TextView>(R.id.tvTextHighlights).setText(Html.fromHtml(dealData?.translation?.get(0)?.html))

                    }
                }
            }


        } else {
            findViewById<TextView>(R.id.tvNameHotel)?.setText(dealData?.title)
            // Duration is split into whole hours and remaining minutes. For example, 45 gives hour
            // 0 and shows "45" plus mins; 120 gives 2 hours and minute 0 and shows hours only; 150
            // gives 2 hours plus 30 minutes.
            var hour = (dealData?.duration ?: 0) / 60
            if (hour == 0) {
                findViewById<TextView>(R.id.tvDuration)?.setText(getString(R.string.duration_of_tour) + " " + dealData?.duration + getString(R.string.mins))
            } else {
                var minute = (dealData?.duration ?: 0) - (hour * 60)
                if (minute == 0) {
                    findViewById<TextView>(R.id.tvDuration)?.setText(getString(R.string.duration_of_tour) + " " + hour + getString(R.string.hours))
                } else {
                    findViewById<TextView>(R.id.tvDuration)?.setText(getString(R.string.duration_of_tour) + " " + hour + getString(R.string.hours) + minute + getString(R.string.mins))
                }
            }
            // The first pricing option is shown as the default price before the user selects
            // anything in the list.
            if (dealData?.pricing != null && dealData?.pricing?.size ?: 0 > 0) {
                findViewById<TextView>(R.id.tvPrice)
                        ?.setText(dealData?.pricing?.get(0)?.price + (dealData?.pricing?.get(0)?.currency?.symbol))
                setAdapter()
            }

            // Tours read htmlData, while hotels read html.
            if ((dealData?.translation?.size ?: 0) > 0)
                if (dealData?.translation?.get(0)?.htmlData != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        findViewById<TextView>(R.id.tvTextHighlights).setText(Html.fromHtml(dealData?.translation?.get(0)?.htmlData, Html.FROM_HTML_MODE_COMPACT))
                    } else {
                        findViewById<TextView>(R.id.tvTextHighlights).setText(Html.fromHtml(dealData?.translation?.get(0)?.htmlData))
                    }
                }


        }

        // This runs for both kinds of deal. When a translation exists, it overwrites the
        // untranslated title set in the tour branch.
        if ((dealData?.translation?.size ?: 0) > 0) {
            findViewById<TextView>(R.id.tvDesc)?.setText(dealData?.translation?.get(0)?.description)
            findViewById<TextView>(R.id.tvNameHotel)?.setText(dealData?.translation?.get(0)?.title)
        }
    }

    private fun setListeners() {
        // The presenter is attached before the Book Now listener, so a click can always reach an
        // attached view.
        presenter.attachView(this)
        findViewById<TextView>(R.id.tvReadMore)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvBookNow)?.setOnClickListener(this)
    }

    private fun setToolbar() {
        // The toolbar's back arrow behaves like the system back button.
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_back))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    private fun setAdapter() {
        adapter = VehicleBookingAdapter(this, this)
        // The pricing options scroll horizontally in a single row.
        findViewById<RecyclerView>(R.id.rvPricing).layoutManager = LinearLayoutManager(this, LinearLayout.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvPricing).adapter = adapter

        // This pre-selects the first option and copies its ids, so Book Now sends a valid pricing
        // without a tap.
        dealData?.pricing?.get(0)?.vehicle?.isSelected = true
        pricingId = dealData?.pricing?.get(0)?.id
        activityId = dealData?.pricing?.get(0)?.todayActivityId
        adapter?.addPricingWithClear(dealData?.pricing as ArrayList<Pricing>)
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped first with the saved language, defaulting to "en", and then
        // with ViewPump, before any resources load.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"))))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvReadMore -> {
                // The toggle state is kept only in the label text. If it reads readMore, the
                // description expands to unlimited lines; otherwise it collapses back to 3 lines.
                if (findViewById<TextView>(R.id.tvReadMore).text == getString(R.string.readMore)) {
                    findViewById<TextView>(R.id.tvDesc)?.setMaxLines(Integer.MAX_VALUE)
                    if ((dealData?.translation?.size ?: 0) > 0)
                        findViewById<TextView>(R.id.tvDesc)?.setText(dealData?.translation?.get(0)?.description)
                    findViewById<TextView>(R.id.tvReadMore)?.setText(getString(R.string.readLess))
                } else {
                    findViewById<TextView>(R.id.tvDesc)?.setMaxLines(3)
                    if ((dealData?.translation?.size ?: 0) > 0)
                        findViewById<TextView>(R.id.tvDesc)?.setText(dealData?.translation?.get(0)?.description)
                    findViewById<TextView>(R.id.tvReadMore)?.setText(getString(R.string.readMore))
                }
            }

            R.id.tvBookNow -> {
                // pricingId is sent through toString, and activityId is sent as a nullable string.
                presenter.requestBookingActivity(pricingId.toString(),activityId?.toString())
            }
        }
    }

    override fun apiFailure() {
    }

    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
        displayApiError(errorMessage, statusCode)
    }

    /**
     * Only dialog-style loading is shown. When isDialogLoading is false, the request is ignored.
     */
    override fun setLoading(isLoading: Boolean, isDialogLoading: Boolean) {
        if (isDialogLoading) {
            loadingDialog.setLoading(isLoading)
        }
    }

    override fun homeDataReceived(homeItems: ArrayList<HomeItem>) {
    }

    override fun requestBookingSuccess() {
        // A success that arrives after the state is saved still adds the dialog, shown on return.
        fragmentManager.beginTransaction().add(BookingSuccessDialog(), "").commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the presenter's link to this view and closes any loading dialog that is
        // still open, so neither outlives the activity.
        presenter.detachView()
        loadingDialog.setLoading(false)

    }

    override fun setAgentDetails(agentName: String?, agentImage: String?) {
    }
}
