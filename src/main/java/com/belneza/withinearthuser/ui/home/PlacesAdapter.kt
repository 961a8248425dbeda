/*
 * Shows a list of DealData entries as image cards in a RecyclerView and opens a detail screen when
 * a card is tapped. The adapter owns its own list, which callers either replace wholesale or
 * append to. Each ViewHolder receives the layout and suggestion flags when it is created. bind()
 * fills the image, title and discount badge for one entry and records it, and the click listener
 * set up at creation reads that recorded entry to pick the screen to open.
 */
package com.belneza.withinearthuser.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import java.util.Locale
import java.util.TimeZone

/**
 * isGrid only changes each row's layout params, while isSuggestion decides which image, title
 * badge and detail screen a row uses.
 */
class PlacesAdapter(private val bookingClick: OnRequestBookingClick, context: Context,
private val isSuggestion: Boolean, private val isGrid: Boolean) :
    RecyclerView.Adapter<PlacesAdapter.ViewHolder>() {

    /**
     * Callers' lists are copied in with addAll, so changing a caller's list afterwards does not
     * alter what the adapter shows until it is passed in again.
     */
    private val places: ArrayList<DealData> = ArrayList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Holders are created with the adapter-wide flags, so every row in one adapter behaves the
        // same way.
        return ViewHolder(inflater.inflate(R.layout.item_place, parent, false),isGrid,isSuggestion,bookingClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(places.get(position))
    }

    override fun getItemCount(): Int {
        return places.size
    }

    /**
     * Replaces all content; notifyDataSetChanged makes the RecyclerView rebind every visible row,
     * which also covers the case where the new list is shorter or empty.
     */
    fun addPlacesWithClear(places: ArrayList<DealData>)
    {
        this.places.clear()
        this.places.addAll(places)
        notifyDataSetChanged()
    }

    /**
     * Inside this method the parameter shadows the property, so places.size is the count of new
     * items; with 10 rows shown and 5 added, notifyItemRangeInserted(10, 5) binds only rows 10 to
     * 14.
     */
    fun addPlaces(places: ArrayList<DealData>)
    {
        val posStart: Int = this.places.size
        this.places.addAll(places)
        notifyItemRangeInserted(posStart, places.size)
    }

    class ViewHolder(itemView: View,isGrid:Boolean,isSuggestion: Boolean,bookingClick:OnRequestBookingClick): RecyclerView.ViewHolder(itemView)
    {
        /**
         * Set by bind() and read by the click listener, so a tap on a holder that was never bound
         * would throw UninitializedPropertyAccessException.
         */
        private lateinit var dealDetails:DealData
        private  val isSuggestion :Boolean
        init {
            this.isSuggestion  = isSuggestion

            // In grid mode the cell fills its span's width and sizes its height to its content;
            // the params exist because the view was inflated against the parent.
            if (isGrid)
            {
                val layoutParams: ViewGroup.LayoutParams = itemView.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // A suggestion opens HomeDetailActivity. A named entry is treated as a vendor and
            // opens its first deal, or shows a toast when it has none. An unnamed entry is passed
            // as both the deal and its vendor.
            itemView.setOnClickListener {
                if (!this.isSuggestion) {
                    if (!dealDetails.name.isNullOrEmpty()) {
                        if (dealDetails.deals != null && dealDetails.deals!!.isNotEmpty()){

                            DealDetailsActivity.start(itemView.context, dealDetails.deals!![0], dealDetails)
                        }
                        else
                        {
                            Toast.makeText(itemView.context, itemView.context.getString(R.string.no_deals_for_vendor), Toast.LENGTH_SHORT).show()
                        }
                    }else {
                            DealDetailsActivity.start(itemView.context, dealDetails, dealDetails)
                        }

                } else {
                    HomeDetailActivity.start(itemView.context, dealDetails)
                }
            }

        }

        /**
         * Bound entries are reused views, so every branch below sets the image, the title and the
         * badge visibility to avoid leaving values from an earlier row.
         */
        fun bind(place: DealData) {
            dealDetails = place


            // The grey colour fills the view both while loading and on failure, and DATA caches
            // the source bytes on disk.
            val requestOptions = RequestOptions()
                .placeholder(android.R.color.darker_gray)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(android.R.color.darker_gray)

            // Suggestions show the entry's own image, while other rows prefer the first deal's
            // image. Any value containing "https" is loaded as given, and anything else is
            // appended to the base media URL as a path.
            if (isSuggestion)
            {
                if (place.image.contains("https"))
                    Glide.with(itemView.context).load(place.image).apply(requestOptions).into(
                        itemView.findViewById(R.id.ivImage)
                    )
                else
                    Glide.with(itemView.context).load("https://media.example/image"+place.image).apply(requestOptions).into(
                        itemView.findViewById(R.id.ivImage)
                    )
            }else{
                if (dealDetails.deals != null && dealDetails.deals!!.isNotEmpty())
                {

                    if (dealDetails.deals!![0].image!!.contains("https"))
                        Glide.with(itemView.context).load(dealDetails.deals!![0].image).apply(requestOptions).into(
                            itemView.findViewById(R.id.ivImage)
                        )
                    else
                        Glide.with(itemView.context).load("https://media.example/image"+dealDetails.deals!![0].image).apply(requestOptions).into(
                            itemView.findViewById(R.id.ivImage)
                        )

                }else
                {
                    if (place.image.contains("https"))
                        Glide.with(itemView.context).load(place.image).apply(requestOptions).into(
                            itemView.findViewById(R.id.ivImage)
                        )
                    else
                        Glide.with(itemView.context).load("https://media.example/image"+place.image).apply(requestOptions).into(
                            itemView.findViewById(R.id.ivImage)
                        )

                }

            }




            // A first translation title wins. Otherwise an empty but non-null hotelId picks title,
            // falling back to name, and a null or non-empty hotelId uses name.
            if (place.translation?.size?: 0 > 0)
                itemView.findViewById<TextView>(R.id.tvName).text = place.translation!!.get(0).title
            else
            {
                if (place.hotelId != null && place.hotelId!!.isEmpty())
                {

                    if (place.title.isNullOrEmpty())
                    {
                        itemView.findViewById<TextView>(R.id.tvName).text = place.name
                    }else
                    {
                        itemView.findViewById<TextView>(R.id.tvName).text = place.title
                    }

                }else
                {
                    itemView.findViewById<TextView>(R.id.tvName).text = place.name
                }

            }

            // The discount badge appears only on suggestion rows whose pricing is null and that
            // have at least one translation; every other case hides it.
            if (isSuggestion)
            {
                if (dealDetails.pricing == null)
                {
                    if (dealDetails.translation?.size ?: 0 > 0)
                    {
                        var percentIndex = 0
                        // A null discount yields 0 here, and the safe-call substring below then
                        // leaves the text null. For "20% off" the index is 2, so substring(0, 3)
                        // gives "20%".
                        percentIndex = dealDetails.translation!!.get(0).discount?.indexOf("%") ?: 0
                        var strDiscount : String?  = ""
                        // Without a percent sign the whole discount text is shown unchanged.
                        if (percentIndex == -1)
                        {
                            strDiscount = dealDetails.translation!!.get(0).discount!!
                        }else{
                            // Keep the text up to and including the percent sign
                            strDiscount = dealDetails.translation!!.get(0).discount?.substring(0, percentIndex + 1);
                        }
                        itemView.findViewById<TextView>(R.id.tvDiscount).text = strDiscount
                        itemView.findViewById<LinearLayout>(R.id.llDiscount).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.llDiscount).visibility = View.GONE
                    }
                }else{
                    itemView.findViewById<LinearLayout>(R.id.llDiscount).visibility = View.GONE
                }
            }else
            {
                itemView.findViewById<LinearLayout>(R.id.llDiscount).visibility = View.GONE
            }
        }


        // True when the first service date lies no more than 48 hours after the current time (shifted by the stored offset)
        private  fun  checkDateForDealsAccess() :Boolean
        {
            var isMoreThanNext48HoursOfFirstService = false

            // Both preferences default to empty, and an empty first service date skips the check,
            // so the method returns false.
            val firstServiceDate : String = PrefsManager.get().getString("PREF_FIRST_SERVICE_DATE","")
            val strTimeZone : String = PrefsManager.get().getString("PREF_TIME_OFFSET", "")

            if (!firstServiceDate.isNullOrEmpty())
            {
               // The pattern uses a 12-hour clock with an am/pm marker, so stored dates must
               // follow it. Parsing uses the device's default zone, and the raw offset of that
               // zone is then added.
               val date = SimpleDateFormat( "yyyy-MM-dd hh:mm aaa",Locale.ENGLISH).parse(firstServiceDate!!)
                var firstServiceDateInMill = date.time;
                firstServiceDateInMill += TimeZone.getDefault().rawOffset

                // These two readings both give epoch milliseconds; longServiceTime keeps the plain
                // current time when no offset is stored.
                var longGMTNow = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis;
                var longNow = System.currentTimeMillis()

                var longServiceTime = longNow;

                if(!strTimeZone.isNullOrEmpty()){
                    // Offset format: sign, hours, ':' and minutes, e.g. "+05:30"
                    val pos = strTimeZone.indexOf(":")
                    val sign = strTimeZone.substring(0, 1);
                    val hours = strTimeZone.substring(1, pos).toInt();
                    val mins = strTimeZone.substring(pos + 1, strTimeZone.length).toInt();
                    // For "+05:30", the correction is 5 × 3,600,000 + 30 × 60,000 = 19,800,000 ms.
                    val correction = (hours * 60 * 60 * 1000L) + (mins * 60 * 1000L);

                    if (sign == "+") {
                        longServiceTime = longGMTNow + correction;
                    } else longServiceTime = longGMTNow - correction;
                }


                // A service date already in the past gives a negative diff, so it also counts as
                // within 48 hours.
                var diff = firstServiceDateInMill - longServiceTime;
                // 48 hours in milliseconds
                isMoreThanNext48HoursOfFirstService = (diff <= 172800000)
            }

            return isMoreThanNext48HoursOfFirstService
        }
    }

    /**
     * Booking callback taking a nullable booking id; the adapter hands it to each holder at
     * creation.
     */
    interface OnRequestBookingClick {

        fun onClicked(bookingId: String?)
    }


}
