/*
 * Shows vehicle pricing options as cards and lets the user pick one. Tapping a card clears the
 * selection flag on every vehicle and sets it on the tapped one. It then reports that pricing's
 * id, activity id, price and currency symbol through OnRequestBooking, and redraws the whole list.
 * Each ViewHolder holds a reference to the adapter's own list, set in bind, so the selection state
 * lives on the shared Pricing objects. Card colors and image follow each vehicle's isSelected flag
 * on every bind.
 */
package com.belneza.withinearthuser.ui.home.homeListDetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.Pricing

import kotlinx.android.synthetic.main.item_hotel_pricing.view.*

class VehicleBookingAdapter(private val context: Context, private val bookingClick: OnRequestBooking) :
    RecyclerView.Adapter<VehicleBookingAdapter.ViewHolder>() {

  private val inflater = LayoutInflater.from(context)
  // The contents of this list are replaced in place and the list is never reassigned, so holders
  // keep pointing at the current data.
  private val pricing = arrayListOf<Pricing>()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    // The adapter itself is passed in so the holder's click handler can trigger a full rebind
    // after changing the selection.
    return ViewHolder(inflater.inflate(R.layout.item_hotel_pricing, parent, false), bookingClick, this)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    // Passes the whole list, not one item; the holder indexes it by its own adapterPosition.
    holder.bind(context, pricing)
  }

  override fun getItemCount(): Int {
    return pricing.size
  }

  // Clears and then copies, so the caller's list is not kept; for example, passing 3 pricings
  // after 5 leaves 3 rows.
  fun addPricingWithClear(pricing: ArrayList<Pricing>) {
    this.pricing.clear()
    this.pricing.addAll(pricing)
    notifyDataSetChanged()
  }

  class ViewHolder(itemView: View, bookingClick: OnRequestBooking, vehicleBookingAdapter: VehicleBookingAdapter) :
      RecyclerView.ViewHolder(itemView) {

    /**
     * Until bind runs, this is an empty list separate from the adapter's list.
     */
    private var pricingDetails = arrayListOf<Pricing>()

    init {
      // Only the tapped vehicle stays selected
      itemView.cvVehicle.setOnClickListener {

        // Clearing every flag first keeps at most one vehicle selected; the safe call skips a
        // Pricing whose vehicle is null.
        for (i in pricingDetails.indices) {
          pricingDetails[i].vehicle?.isSelected = false
        }
        pricingDetails[adapterPosition].vehicle?.isSelected = true
        bookingClick.onRequest(pricingDetails[adapterPosition].id,
            pricingDetails[adapterPosition].todayActivityId, pricingDetails[adapterPosition].price,
            pricingDetails[adapterPosition].currency?.symbol)
        // A full refresh is needed because the previously selected card, at any position, must
        // repaint in the unselected style.
        vehicleBookingAdapter.notifyDataSetChanged()
      }
    }

    fun bind(context: Context, pricing: ArrayList<Pricing>) {
      pricingDetails = pricing
      // Only an explicit true counts as selected; a null vehicle or null flag falls through to the
      // unselected style.
      if (pricing[adapterPosition].vehicle?.isSelected == true) {
        itemView?.cvVehicle?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.blue_app))
        itemView?.tvShare?.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        itemView?.tvShare?.setBackgroundColor(ContextCompat.getColor(context, R.color.ofWhite))
        itemView?.tvVehicleName?.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        Glide.with(context)
            .load(R.drawable.ic_service_1)
            .into(itemView.ivVehicleImage)
      } else {
        itemView?.cvVehicle?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.back_card))
        itemView?.tvShare?.setTextColor(ContextCompat.getColor(context, R.color.grey_medium))
        itemView?.tvShare?.setBackgroundColor(ContextCompat.getColor(context, R.color.lower_card))
        itemView?.tvVehicleName?.setTextColor(ContextCompat.getColor(context, R.color.grey_medium))
        Glide.with(context)
            .load(R.drawable.ic_service_0)
            .into(itemView.ivVehicleImage)
      }
      // An isSharing value of 1 shows the sharing label; any other value shows the passenger
      // range, so minPax 2 and maxPax 4 give "2-4" followed by the pax string.
      if (pricingDetails[adapterPosition].isSharing == 1) {
        itemView?.tvShare?.text = context.getString(R.string.sharing)
      } else {
        itemView?.tvShare?.text = "${pricingDetails[adapterPosition].minPax}-${pricingDetails[adapterPosition].maxPax}${context.getString(R.string.pax)}"
      }
      itemView?.tvVehicleName?.text = pricingDetails[adapterPosition].vehicle?.name
    }
  }

  // Receives the tapped pricing's ids, price and currency symbol, any of which may be null.
  interface OnRequestBooking {
    fun onRequest(bookingId: Int?, activityId: Int?, price: String?, currency: String?)
  }
}
