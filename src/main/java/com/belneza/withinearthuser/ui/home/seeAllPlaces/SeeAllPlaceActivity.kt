/*
 * Lists places handed over by the launching screen, either a hotel's discounts or one of the two
 * home sections. start() packs the places and the suggestion flag into intent extras, and onCreate
 * reads them back. onCreate then sets the title, shows the places in the adapter, and asks the
 * presenter for more data when the first place has no hotel. Presenter results arrive through the
 * View callbacks: dataReceived appends to the adapter, and failures surface as toasts or through
 * displayApiError. The presenter is attached in onCreate and detached in onDestroy.
 */
package com.belneza.withinearthuser.ui.home.seeAllPlaces

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.transition.Fade
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.utils.LocaleHelper
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.displayApiError

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator

import kotlinx.android.synthetic.main.activity_see_all_places.*

import okhttp3.ResponseBody

class SeeAllPlaceActivity : AppCompatActivity(), SeeAllPlacesContract.View, SeeAllPlacesAdapter.OnRequestBookingClick {

  private val presenter = SeeAllPlacesPresenter()
  private lateinit var adapter: SeeAllPlacesAdapter
  private lateinit var loading: LoadingDialog
  /**
   * Both onCreate and setToolbar read the first element, so the list passed to start() needs at
   * least one entry.
   */
  private var places = arrayListOf<DealData>()

  companion object {

    const val IE_PLACES_LIST = "PLACES_LIST"
    const val IE_IS_SUGGESTION = "IS_SUGGESTION"

    fun start(context: Context, isSuggestion: Boolean, places: ArrayList<DealData>) {
      context.startActivity(Intent(context, SeeAllPlaceActivity::class.java)
          .putExtra(IE_IS_SUGGESTION, isSuggestion).putParcelableArrayListExtra(IE_PLACES_LIST, places))
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_see_all_places)
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      setupWindowAnimations()
    }
    // Attached before any request so the presenter's callbacks have a view to report to.
    presenter.attachView(this)
    loading = LoadingDialog(this)
    places = intent.getParcelableArrayListExtra(IE_PLACES_LIST)
    setToolbar()
    setAdapter()
    // Recommended places and today's suggestions ask for their next page; a hotel's discounts have none.
    if (places[0].hotel == null) presenter.getSeeAllData(intent.getBooleanExtra(IE_IS_SUGGESTION, false))
  }

  private fun setupWindowAnimations() {
    val fade = Fade()
    // A one-second fade when the screen enters.
    fade.duration = 1000
    window.enterTransition = fade
  }

  private fun setToolbar() {
    // A hotel's list shows the discount label plus the hotel name, using the first translation's
    // name when a non-empty translation list exists. Without a hotel, the suggestion flag picks
    // between the two home labels.
    toolbar.title = if (places[0].hotel != null) {
      if (places[0].hotel?.translation != null && places[0].hotel?.translation?.isNotEmpty()!!) {
        getString(R.string.discount) + " " + (if (places.size > 0) places[0].hotel?.translation?.get(0)?.name else "")
      } else {
        getString(R.string.discount) + " " + (if (places.size > 0) places[0].hotel?.name else "")
      }
    } else {
      if (intent.getBooleanExtra(IE_IS_SUGGESTION, false))
        getString(R.string.home_label_what_i_can_do_today)
      else
        getString(R.string.home_label_recommended_places)
    }
    toolbar.setNavigationOnClickListener { onBackPressed() }
  }

  private fun setAdapter() {
    // Uses the same suggestion flag that chose the title and drives the presenter request.
    adapter = SeeAllPlacesAdapter(this, this, intent.getBooleanExtra(IE_IS_SUGGESTION, false), true)
    rvSeeAllPlaces.layoutManager = LinearLayoutManager(this)
    rvSeeAllPlaces.adapter = adapter
    rvSeeAllPlaces.itemAnimator = SlideInUpAnimator()
    // Shows the places from the intent right away, before any network result arrives.
    adapter.addPlaces(places)
  }

  override fun dataReceived(placeList: ArrayList<DealData>) {
    // Appends to what the adapter already shows rather than replacing it.
    adapter.addPlaces(placeList)
  }

  override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
    displayApiError(this, errorMessage, statusCode)
  }

  override fun apiFailure() {
    Toast.makeText(this, getString(R.string.error_api_failure), Toast.LENGTH_SHORT).show()
  }

  override fun setLoading(isLoading: Boolean, isRequestBooking: Boolean) {
    // The dialog appears only for booking requests; other loads show no dialog.
    if (isRequestBooking)
      loading.setLoading(isLoading)
  }

  /**
   * Empty, so tapping a place does nothing on this screen.
   */
  override fun onClicked(bookingId: String?) {

  }

  override fun requestBookingSuccess() {
    Toast.makeText(this, getString(R.string.home_booking_request_msg), Toast.LENGTH_SHORT).show()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Pairs with attachView in onCreate.
    presenter.detachView()
  }

  override fun attachBaseContext(newBase: Context) {
    // The locale comes from the "PREF_LANGUAGE_CODE" preference, defaulting to "en", and is
    // applied before the ViewPump wrapping so resources load in that language.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"))))
  }
}
