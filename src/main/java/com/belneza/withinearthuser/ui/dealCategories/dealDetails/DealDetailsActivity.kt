/*
 * Shows one deal passed in through intent extras on a collapsing-toolbar screen: image, static
 * map, opening hours, open or closed status, contact, average cost and discount details. The
 * launch path decides where the data comes from. The start overload with activity options marks a
 * vendor deal, whose hours and contact come from the nested vendor record and whose text comes
 * from the first translation entry. Otherwise those fields come from the full DealData extra.
 * Tapping the discount area asks for camera permission, opens a scanner, and on an OK result asks
 * the presenter for a coupon, which comes back through the contract View callbacks.
 */
package com.belneza.withinearthuser.ui.dealCategories.dealDetails

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.utils.IntentActionUtils
import com.belneza.withinearthuser.utils.LocaleHelper
import com.belneza.withinearthuser.utils.MapUtils
import com.belneza.withinearthuser.utils.PermissionUtils
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.getTimePerLanguage
import com.belneza.withinearthuser.utils.isNetworkActiveWithMessage

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_deal_details.*

import okhttp3.ResponseBody

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class DealDetailsActivity : AppCompatActivity(), DealDetailsContract.View {

    /**
     * setViews tests whether EXTRA_IS_VENDOR_DEAL is present, not its value, to pick the vendor
     * branch.
     */
    companion object {
        const val EXTRA_DEAL_DATA = "EXTRA_DEAL_DATA"
        const val EXTRA_DEAL_DATA_FULL = "EXTRA_DEAL_DATA_FULL"
        const val EXTRA_IS_VENDOR_DEAL = "EXTRA_IS_VENDOR_DEAL"
        /**
         * Vendor launch: it always adds EXTRA_IS_VENDOR_DEAL and passes the options bundle to
         * startActivity.
         */
        fun start(
            context: Context,
            option: ActivityOptionsCompat,
            dealDetails: DealData,
            dealDetailsFull: DealData
        )
        {
            context.startActivity(
                Intent(context, DealDetailsActivity::class.java)
                    .putExtra(EXTRA_DEAL_DATA, dealDetails)
                    .putExtra(EXTRA_DEAL_DATA_FULL, dealDetailsFull)
                    .putExtra(EXTRA_IS_VENDOR_DEAL, true), option.toBundle()
            )
        }

        /**
         * Plain launch with no vendor flag, so setViews reads hours, contact and cost from
         * dealDetailsFull.
         */
        fun start(
            context: Context,
            dealDetails: DealData,
            dealDetailsFull: DealData
        )
        {
            context.startActivity(
                Intent(context, DealDetailsActivity::class.java)
                    .putExtra(EXTRA_DEAL_DATA, dealDetails)
                    .putExtra(EXTRA_DEAL_DATA_FULL, dealDetailsFull)
            )
        }
    }

    /**
     * The view is attached in onCreate and detached in onDestroy.
     */
    private val presenter = DealDetailsPresenter()
    private lateinit var loading: LoadingDialog

    /**
     * Both records are assigned at the start of setViews, so reading them before onCreate reaches
     * that point throws UninitializedPropertyAccessException.
     */
    private lateinit var dealData: DealData
    private lateinit var dealDataFull: DealData

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deal_details)
        loading = LoadingDialog(this)
        // Attached before setViews, so the loading dialog and the view both exist before any
        // presenter work starts.
        presenter.attachView(this)
        setToolbar()
        setViews()
    }

    private fun setToolbar()
    {
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setViews()
    {
        // Day values are used as 1-based indexes: openDay 1 and closeDay 5 read weekDays[0] and
        // weekDays[4].
        val weekDays: Array<String> = resources.getStringArray(R.array.deal_details_day_list)

        dealData = intent.getParcelableExtra(EXTRA_DEAL_DATA)

        // Without the full extra, the basic record serves for both, so later reads of dealDataFull
        // still have data.
        if (intent.hasExtra(EXTRA_DEAL_DATA_FULL))
            dealDataFull = intent.getParcelableExtra(EXTRA_DEAL_DATA_FULL)
        else
            dealDataFull = dealData

        // Caches the fetched source data on disk and shows dark grey while loading and when the
        // load fails.
        Glide.with(this).load(dealData.image).apply(
            RequestOptions().diskCacheStrategy(
                DiskCacheStrategy.DATA
            ).placeholder(android.R.color.darker_gray).error(android.R.color.darker_gray)
        )
            .into(ivImage)

        Glide.with(this).load(
            MapUtils.getGoogleStaticMapUrl(dealData.latitude, dealData.longitude)
        ).into(ivLocationMap)

        val yourtypeface = Typeface.createFromAsset(assets, "fonts/Gotham-Book.otf")
        collapsingToolbar.isTitleEnabled = true
        collapsingToolbar.setExpandedTitleTypeface(yourtypeface)
        collapsingToolbar.setCollapsedTitleTypeface(yourtypeface)

        // Vendor deals take their title from the first translation entry, which gives a null title
        // when the translation list is null.
        if (intent.hasExtra(EXTRA_IS_VENDOR_DEAL))
            collapsingToolbar.title = dealData.translation?.get(0)?.title
        else
            collapsingToolbar.title = dealData.title


        if (!intent.hasExtra(EXTRA_IS_VENDOR_DEAL))
        {

            if (dealDataFull != null)
            {
                if (dealDataFull.openDay != 0)
                    if (weekDays.isNotEmpty())
                    {
                        // With openTime "09:00:00" and closeTime "18:30:00", getFormattedTime
                        // yields "09:00 AM" and "06:30 PM", so the text reads "<day> to <day>
                        // 09:00 AM to 06:30 PM".
                        tvOpeningHours.text = weekDays[dealDataFull.openDay - 1] + " to " + weekDays[dealDataFull.closeDay - 1] + " " + getFormattedTime(
                            dealDataFull.openTime
                        ) + " to " + getFormattedTime(dealDataFull.closeTime)
                    }

                // The status compares only the time of day against openTime and closeTime. The
                // weekday plays no part in it.
                if (getOpenStatus(dealDataFull))
                {
                    tvOpenStatus.text = getString(R.string.deal_details_label_open_today)
                    tvOpenStatus.setTextColor(ContextCompat.getColor(this, R.color.green_app))
                }
                else
                {
                    tvOpenStatus.text = getString(R.string.deal_details_label_closed_now)
                    tvOpenStatus.setTextColor(ContextCompat.getColor(this, R.color.red_app))
                }

                tvNumber.text = dealDataFull.contactNumber
                tvCuisinesHint.text = dealDataFull.specialityTitle
                tvCuisines.text = dealDataFull.specialityDescription
                tvAvgCost.text =
                    "$ " + dealDataFull.averageCost + " " + getString(R.string.avg_cost_per_person)
            }

            // The discount views are shown only when a discount string is present. With null or
            // empty they keep the visibility the layout gives them.
            if (dealData.dealDiscount.isNullOrEmpty())
            {
            }
            else
            {
                rlDiscount.visibility = View.VISIBLE
                tvDiscountHint.visibility = View.VISIBLE
                tvPromoMsg.visibility = View.VISIBLE
                tvPromoMsg.text = dealData.notes

                tvDiscountPercent.text = dealData.dealDiscount
                // Appends the string stored under PREF_FILE_NUMBER, or "" when unset, after the
                // coupon label.
                tvDiscountMsg.text = getString(R.string.deal_details_label_discount_msg_prefix) + " " + dealData.dealDiscount + "\n\n" +
                        getString(R.string.deal_details_get_coupon) + " - " +
                        PrefsManager.get().getString("PREF_FILE_NUMBER", "")

                // expireAt is parsed as yyyy-MM-dd by getFormattedDate, which has no catch, so a
                // string in another shape throws a ParseException here.
                if (!dealData.expireAt.isNullOrEmpty())
                {
                    tvDiscountExpiration.text =
                        getString(R.string.deal_details_label_expire_deal_discount) + " " + getFormattedDate(
                            dealData.expireAt
                        )
                }
            }

            tvDesc.text = dealData.dealDesc
            // Dials the number from the full record, the same one shown in tvNumber.
            tvNumber.setOnClickListener {
                IntentActionUtils.dialPhone(this@DealDetailsActivity, dealDataFull.contactNumber)
            }

            ivLocationMap.setOnClickListener {
                // Opens the map only when both coordinate strings are non-empty.
                if (dealData.latitude!!.isNotEmpty() && dealData.longitude!!.isNotEmpty())
                    MapUtils.openGoogleMaps(this, dealData.latitude, dealData.longitude)
            }

            tvBookTaxi.setOnClickListener {
                // Builds a navigation URI from the raw coordinates and limits it to the Maps
                // package. The resolveActivity check makes the tap do nothing when no app handles
                // it, instead of throwing ActivityNotFoundException.
                val gmmIntentUri = Uri.parse("google.navigation:q=" + dealData.latitude + "," + dealData.longitude + "&mode=c")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                if (mapIntent.resolveActivity(packageManager) != null)
                {
                    startActivity(mapIntent)
                }
            }
        }
        else
        {
            //handling vendor deals
            if ((dealData?.vendor?.openDay ?: 0) == 0)
            {
            }
            else if (weekDays.isNotEmpty())
            {
                // Missing vendor times become "" before formatting, and getFormattedTime returns
                // "" for them through its catch. The result is then passed through
                // getTimePerLanguage with the same hh:mm aaa pattern.
                tvOpeningHours.text = weekDays[dealData?.vendor?.openDay!! - 1] + " to " + weekDays[dealData?.vendor?.closeDay!! - 1] + " " + getFormattedTime(
                    dealData?.vendor?.openTime ?: ""
                ).getTimePerLanguage("hh:mm aaa") + " to " + getFormattedTime(
                    dealData?.vendor?.closeTime ?: ""
                ).getTimePerLanguage("hh:mm aaa")
            }

            // A null vendor makes the time parse fail inside getOpenStatus, which then returns
            // false and shows "closed now".
            if (getOpenStatus(dealData?.vendor))
            {
                tvOpenStatus.text = getString(R.string.deal_details_label_open_today)
                tvOpenStatus.setTextColor(ContextCompat.getColor(this, R.color.green_app))
            }
            else
            {
                tvOpenStatus.text = getString(R.string.deal_details_label_closed_now)
                tvOpenStatus.setTextColor(ContextCompat.getColor(this, R.color.red_app))
            }

            tvNumber.text = dealData?.vendor?.contactNumber
            tvCuisinesHint.text = dealData?.vendor?.specialityTitle
            tvCuisines.text = dealData?.vendor?.specialityDescription
            tvAvgCost.text =
                "$ " + dealData?.vendor?.averageCost + " " + getString(R.string.avg_cost_per_person)


            // A null translation list or a missing first entry counts as no discount, so the
            // section stays as laid out.
            if (dealData.translation?.get(0)?.discount.isNullOrEmpty())
            {
            }
            else
            {
                rlDiscount.visibility = View.VISIBLE
                tvDiscountHint.visibility = View.VISIBLE
                tvPromoMsg.visibility = View.VISIBLE
                tvPromoMsg.text = dealData.translation?.get(0)?.notes
                // The discount is known to be non-empty here, so toString gives the discount text
                // itself.
                tvDiscountPercent.text = dealData.translation?.get(0)?.discount.toString()
                tvDiscountMsg.text = getString(R.string.deal_details_label_discount_msg_prefix) + " " + dealData.translation?.get(0)?.discount + " \n\n" +
                        getString(R.string.deal_details_get_coupon) + " - " +
                        PrefsManager.get().getString("PREF_FILE_NUMBER", "")

                if (!dealData.expireAt.isNullOrEmpty())
                {
                    tvDiscountExpiration.text =
                        getString(R.string.deal_details_label_expire_deal_discount) + " " + getFormattedDate(
                            dealData.expireAt
                        )
                }
            }

            tvDesc.text = dealData.translation?.get(0)?.description
            tvNumber.setOnClickListener {
                // Dials "" when the vendor or its number is missing.
                IntentActionUtils.dialPhone(this@DealDetailsActivity, dealData.vendor?.contactNumber
                    ?: "")
            }

            ivLocationMap.setOnClickListener {
                if (dealData.latitude!!.isNotEmpty() && dealData.longitude!!.isNotEmpty())
                    MapUtils.openGoogleMaps(this, dealData.latitude, dealData.longitude)
            }

            tvBookTaxi.setOnClickListener {
                val gmmIntentUri = Uri.parse("google.navigation:q=" + dealData.latitude + "," + dealData.longitude + "&mode=c")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                if (mapIntent.resolveActivity(packageManager) != null)
                {
                    startActivity(mapIntent)
                }
            }
        }



        // Set in both branches, but it only matters once rlDiscount has been made visible.
        rlDiscount.setOnClickListener {
            // Runs checkCamera when CAMERA is granted. Otherwise it routes to the rationale or the
            // settings dialog below.
            checkCameraWithPermissionCheck()
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun checkCamera()
    {
        // Request code 105 must match the check in onActivityResult, or the scan result is
        // ignored.
        startActivityForResult(Intent(this, FullScannerActivity::class.java), 105)
    }

    /**
     * Passes the pending request to the dialog, so the user can proceed with it or cancel it
     * there.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    fun showCameraRationale(request: PermissionRequest)
    {
        PermissionUtils.showRationalDialog(
            this,
            R.string.permission_camera_deny,
            request
        )
    }

    /**
     * A plain denial and "never ask again" both lead to the same app-settings dialog.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onNeverAskAgainRationale()
    {
        PermissionUtils.showAppSettingsDialog(
            this,
            R.string.permission_camera_deny
        )
    }

    /**
     * Formats and re-parses the current time with the same pattern, so all three Dates share one
     * base date and only the time of day differs. With open "09:00:00" and close "18:00:00", 12:30
     * gives true. Exactly 09:00:00 gives false because after and before are strict. Any parse
     * failure, including null times, falls into the catch and returns false.
     */
    private fun getOpenStatus(dealData: DealData?): Boolean
    {
        var result = false
        try
        {

            val c = Calendar.getInstance()

            val sdf = SimpleDateFormat("kk:mm:ss", Locale.ENGLISH)
            val formattedTime = sdf.format(c.time)

            val dateOpenTime = sdf.parse(dealData?.openTime)
            val dateCloseTime = sdf.parse(dealData?.closeTime)
            val currentTime = sdf.parse(formattedTime)

            if (currentTime.after(dateOpenTime) && currentTime.before(dateCloseTime))
            {
                result = true
            }

        }
        catch (e: Exception)
        {
        }

        return result
    }

    /**
     * Turns yyyy-MM-dd into day, short month name and year, both in the device locale. Parse
     * errors propagate to the caller.
     */
    private fun getFormattedDate(date: String): String
    {
        val f = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date: Date = f.parse(date)

        val str = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        return str.format(date)
    }

    /**
     * Reads 24-hour HH:mm:ss and returns 12-hour time with English AM/PM, so "18:30:00" becomes
     * "06:30 PM". Any parse failure returns "".
     */
    private fun getFormattedTime(date: String): String
    {
        try
        {
            val f = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val date: Date = f.parse(date)

            val str = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH)
            return str.format(date)

        }
        catch (e: Exception)
        {
            return ""
        }

    }

    /**
     * The scanned coupon code reaches CouponDialogFragment through its arguments under the key
     * "code".
     */
    override fun couponReceived(code: String)
    {
        val couponDialogFragment = CouponDialogFragment()
        val bundle = Bundle()
        bundle.putString("code", code)
        couponDialogFragment.arguments = bundle
        // Committed allowing state loss, so a code that arrives after the state is saved is shown on return.
        fragmentManager.beginTransaction().add(couponDialogFragment, CouponDialogFragment::class.java.name).commitAllowingStateLoss()

    }

    override fun apiError(
        errorMessage: ResponseBody?,
        statusCode: Int
    )
    {
        // Delegates the error body and HTTP status to the shared displayApiError handler.
        displayApiError(this, errorMessage, statusCode)
    }

    override fun apiFailure()
    {
        Toast.makeText(this, getString(R.string.error_api_failure), Toast.LENGTH_SHORT).show()
    }

    override fun setLoading(isLoading: Boolean)
    {
        loading.setLoading(isLoading)
    }

    /**
     * Applies the stored language code, "en" when unset, through LocaleHelper before wrapping with
     * ViewPump, so resources such as the weekday array load in that language.
     */
    override fun attachBaseContext(newBase: Context)
    {
        super.attachBaseContext(
            ViewPumpContextWrapper.wrap(
                LocaleHelper.onAttach(
                    newBase,
                    PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
                )
            )
        )
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Dismisses the loading dialog before detaching from the presenter, so it does not stay
        // tied to the destroyed activity.
        loading.setLoading(false)
        presenter.detachView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the grant results to the PermissionsDispatcher helper, which calls checkCamera or
        // the denial handlers.
        onRequestPermissionsResult(requestCode, grantResults)
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    )
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the scanner request triggers the coupon call. When there is no
        // network, isNetworkActiveWithMessage shows its message and the call is skipped. The
        // vendorId extra falls back to "".
        if (resultCode == Activity.RESULT_OK && requestCode == 105)
            if (isNetworkActiveWithMessage(this))
                presenter.getDealCoupon(
                    dealData.id,
                    PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                    data?.getStringExtra("vendorId") ?: ""
                )
    }
}
