/*
 * Shows one horizontal list of places on the home screen, set up once per view holder from its
 * type int. The init block picks the heading and a suggestions flag from the type, then creates a
 * PlacesAdapter with that flag and the booking-click callback, and wires the see-all button. Each
 * bind stores the latest list, so see all opens SeeAllPlaceActivity with whatever was last bound.
 * bind then updates the special-deals heading and hands the list to the adapter, which clears its
 * old entries.
 */
package com.belneza.withinearthuser.ui.viewHolder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.models.home.HomeItem
import com.belneza.withinearthuser.ui.home.PlacesAdapter
import com.belneza.withinearthuser.ui.home.seeAllPlaces.SeeAllPlaceActivity

class PlacesViewHolder(
    itemView: View,
    private val type: Int,
    private val onRequestBookingClick: PlacesAdapter.OnRequestBookingClick
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Created once in init and reused on every bind, so rebinding replaces the adapter's contents
     * instead of building a new adapter.
     */
    private lateinit var placesAdapter: PlacesAdapter
    /**
     * Starts empty, so tapping see all before any bind opens the screen with no places.
     */
    private var places = ArrayList<DealData>()

    init {
        // Assigned exactly once in each when branch, then captured by both the adapter and the
        // see-all listener.
        val isSuggestions: Boolean

        // Recommended places are the only non-suggestion list. Other types set no heading here.
        when (type) {
            HomeItem.TYPE_RECOMMENDED_PLACES -> {
                itemView.findViewById<TextView>(R.id.tvText).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvTopHeading).text =
                    itemView.context.getString(R.string.home_label_recommended_places)
                isSuggestions = false

            }
            HomeItem.TYPE_TODAY_ACTIVITIES -> {
                itemView.findViewById<TextView>(R.id.tvText).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvTopHeading).text =
                    itemView.context.getString(R.string.home_label_what_i_can_do_today)
                isSuggestions = true
            }
            else -> {
                itemView.findViewById<TextView>(R.id.tvText).visibility = View.GONE
                isSuggestions = true
            }
        }


        placesAdapter = PlacesAdapter(onRequestBookingClick, itemView.context, isSuggestions, false)
        itemView.findViewById<RecyclerView>(R.id.rvPlaces).adapter = placesAdapter

        itemView.findViewById<RecyclerView>(R.id.rvPlaces).layoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

        // The lambda reads the places property at click time, so it uses the list from the most
        // recent bind.
        itemView.findViewById<TextView>(R.id.btnSeeAll).setOnClickListener {
            SeeAllPlaceActivity.start(itemView.context, isSuggestions, places)
        }
    }

    fun bind(places: ArrayList<DealData>) {
        this.places = places
        // Only special deals build their heading from the first place's hotel: the translated name
        // if there is one, otherwise the hotel name. An empty list leaves the heading unchanged.
        if (type == HomeItem.TYPE_SPECIAL_DEALS) {
            if (places.size > 0) {
                if (places[0].hotel?.translation?.isNotEmpty() == true) {
                    // The heading is the discount label, a space, then the name, e.g. the label
                    // followed by " Grand" for a hotel translated as Grand.
                    itemView.findViewById<TextView>(R.id.tvTopHeading).text =
                        itemView.context.getString(R.string.discount) + " " + if (places.size > 0) places[0].hotel?.translation?.get(
                            0
                        )?.name else ""
                } else {
                    itemView.findViewById<TextView>(R.id.tvTopHeading).text =
                        itemView.context.getString(R.string.discount) + " " + if (places.size > 0) places[0].hotel?.name else ""
                }

            }
        }
        // Runs for every type after the heading update, and the adapter receives the same list
        // object this holder keeps for see all.
        placesAdapter.addPlacesWithClear(places)

    }
}
