/*
 * Shows DealData entries as image-and-name cards, optionally stretched for a grid, and opens a
 * detail screen on tap. The adapter holds the list, creates one holder per card and passes each
 * entry to bind, which picks the image, the title and the discount badge. A tap uses the entry
 * stored by the last bind. Depending on whether the list holds suggestions, it opens the deal or
 * home detail screen, and some of those paths first require a saved first service date that passes
 * the date check.
 */
package com.belneza.withinearthuser.ui.home.seeAllPlaces

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.ui.dealCategories.dealDetails.DealDetailsActivity
import com.belneza.withinearthuser.ui.home.homeListDetail.HomeDetailActivity
import com.belneza.withinearthuser.utils.PrefsManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * isSuggestion changes both the card content and the tap routing, while isGrid only changes the
 * card's size.
 */
class SeeAllPlacesAdapter(private val bookingClick: OnRequestBookingClick, context: Context, private val isSuggestion: Boolean, private val isGrid: Boolean) : RecyclerView.Adapter<SeeAllPlacesAdapter.ViewHolder>() {


    /**
     * Filled only through the two add methods below, which copy the given entries into this list.
     */
    private val places = ArrayList<DealData>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)


    interface OnRequestBookingClick {
        fun onClicked(bookingId: String?)
    }


    class ViewHolder(itemView: View, isGrid: Boolean, private val isSuggestion: Boolean, bookingClick: OnRequestBookingClick) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by bind and read by the click listener, so a tap works only after the holder has
         * been bound.
         */
        private lateinit var dealDetails:DealData

        init {
            // Grid cells stretch to the column width and wrap their height to the content. The
            // params exist because the view is inflated against its parent.
            if (isGrid) {
                val lp = itemView.layoutParams
                lp.width = LinearLayout.LayoutParams.FILL_PARENT
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
            }

            itemView.setOnClickListener { v ->

                if(!isSuggestion)
                {
                    // Entries that are not suggestions open only when the date check passes.
                    if(checkDateForDealsAccess()) {
                        // An entry with a name is treated as a vendor and opens its first deal. An
                        // entry without a name is itself passed as the deal.
                        if(!dealDetails.name.isNullOrEmpty()) {
                            if (!dealDetails.deals.isNullOrEmpty()) {
                                DealDetailsActivity.start(itemView.context, dealDetails.deals!![0], dealDetails)
                            } else {
                                Toast.makeText(itemView.context, itemView.context.getString(R.string.no_deals_for_vendor), Toast.LENGTH_SHORT).show()
                            }
                        }
                        else
                        {
                            DealDetailsActivity.start(itemView.context, dealDetails, dealDetails)
                        }
                    }
                    else
                    {
                        Toast.makeText(itemView.context,itemView.context.getString(R.string.discount_activation),Toast.LENGTH_SHORT).show();

                    }
                }
                else{
                    // Suggestions without pricing are gated by the date check, while priced ones
                    // open directly.
                    if(dealDetails.pricing==null)
                    {
                        if(checkDateForDealsAccess())
                        {
                            HomeDetailActivity.start(itemView.context,dealDetails)
                        }
                        else
                        {
                            Toast.makeText(itemView.context,itemView.context.getString(R.string.discount_activation),Toast.LENGTH_SHORT).show();
                        }

                    }
                    else
                    {
                        HomeDetailActivity.start(itemView.context,dealDetails)
                    }
                }

            }
        }


        fun bind(place: DealData) {
            dealDetails = place
            val requestOptions = RequestOptions().placeholder(android.R.color.darker_gray).diskCacheStrategy(DiskCacheStrategy.DATA).error(android.R.color.darker_gray)

            // The same image rule applies on every branch: a value containing "https" is loaded as
            // is, and any other value is appended to the fixed media base. Non-suggestion entries
            // that have deals show their first deal's image.
            if (isSuggestion) {
                if(place.image.contains("https")) {
                    Glide.with(itemView.context).load(place.image).apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.ivImage))
                }
                else
                {
                    Glide.with(itemView.context).load("https://media.example/image"+place.image).apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.ivImage))
                }
            } else {

                if (!dealDetails.deals.isNullOrEmpty()) {
                    if(dealDetails.deals!![0].image.contains("https")) {
                        Glide.with(itemView.context).load(dealDetails.deals!![0].image).apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.ivImage))
                    }
                    else {
                        Glide.with(itemView.context).load("https://media.example/image" + dealDetails.deals!![0].image).apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.ivImage))
                    }
                } else {
                    if(place.image.contains("https")) {
                        Glide.with(itemView.context).load(place.image).apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.ivImage))
                    }
                    else
                    {
                        Glide.with(itemView.context).load("https://media.example/image"+place.image).apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.ivImage))
                    }
                }
            }
            // Title preference is the first translation's title, then its name. Without
            // translations, title is used only when hotelId is an empty string, and a null or
            // non-empty hotelId falls back to name.
            if (place.translation?.size ?: 0 > 0) {
                if (!place.translation?.get(0)?.title.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tvName).text = place.translation?.get(0)?.title
                } else {
                    itemView.findViewById<TextView>(R.id.tvName).text = place.translation?.get(0)?.name
                }
            } else {
                if (place.hotelId?.isEmpty() == true) {
                    if(!place.title.isNullOrEmpty())
                    {
                        itemView.findViewById<TextView>(R.id.tvName).text = place.title
                    }
                    else {
                        itemView.findViewById<TextView>(R.id.tvName).text = place.name
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.tvName).text = place.name
                }
            }
            if(isSuggestion)
            {
                if(dealDetails.pricing!=null)
                {
                    itemView.findViewById<LinearLayout>(R.id.llDiscount).visibility=View.GONE
                }
                else
                {
                    // The badge text is the first translation's discount cut just after the first
                    // "%". For example, "20% off" gives index 2 and the text "20%". With no "%"
                    // the whole string shows, and a null discount yields index 0 and leaves the
                    // text null.
                    if(dealDetails.translation?.size?:0>0)
                    {
                        var discount:String?
                        val index=dealDetails.translation?.get(0)?.discount?.indexOf("%")?:0
                        if(index==-1)
                        {
                            discount=dealDetails.translation?.get(0)?.discount
                        }
                        else {
                            discount= dealDetails.translation?.get(0)?.discount?.substring(0, index+1)
                        }
                        itemView.findViewById<LinearLayout>(R.id.llDiscount).visibility=View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvDiscount).text=discount

                    }
                    else
                    {
                        itemView.findViewById<LinearLayout>(R.id.llDiscount).visibility=View.GONE
                    }

                }
            }
            else
            {
                itemView.findViewById<LinearLayout>(R.id.llDiscount).visibility=View.GONE
            }
        }

        // Deals are accessible once a first service date is stored and it is at most two days after today.
        private fun checkDateForDealsAccess():Boolean
        {
            // A missing or empty stored date denies access.
            val firstPaidServiceDate=PrefsManager.get().getString("PREF_FIRST_SERVICE_DATE","")
            if(!firstPaidServiceDate.isNullOrEmpty())
            {
                val sdf= SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                val today=Calendar.getInstance()
                today.set(Calendar.HOUR, 0)
                today.set(Calendar.MINUTE, 0)
                today.set(Calendar.SECOND, 0)
                // A stored value that is not in yyyy-MM-dd form makes parse throw.
                val date1=sdf.parse(firstPaidServiceDate)
                val millis1=date1.time
                val millis2=today.timeInMillis
                // 172800000 ms is two days. Any past date gives a negative difference and passes,
                // while a date three days ahead gives a difference above the limit and fails.
                if(millis1-millis2<=172800000)
                {
                    return true
                }
            }
            return false
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row uses the same layout, so viewType is not consulted.
        return ViewHolder(inflater.inflate(R.layout.item_place_big, parent, false), isGrid, isSuggestion, bookingClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(places[position])
    }


    override fun getItemCount(): Int {
        return places.size
    }



    /**
     * Replaces the whole list and redraws every row.
     */
    fun addPlacesWithClear(places: ArrayList<DealData>) {
        this.places.clear()
        this.places.addAll(places)
        notifyDataSetChanged()
    }


    fun addPlaces(places: ArrayList<DealData>) {
        // Captured before addAll, so it marks the first new position. For example, with 10 rows
        // and 5 new entries, rows 10 to 14 are announced as inserted.
        val position = this.places.size
        this.places.addAll(places)
        notifyItemRangeInserted(position, places.size)
    }
}
