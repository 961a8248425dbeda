/*
 * Home feed adapter that draws a mixed list of sections (weather, upcoming service, and three
 * place-list sections), each in its own row. getItemViewType reads the type from each item,
 * onCreateViewHolder turns that type into a layout and holder, and onBindViewHolder casts the item
 * back to its model class to bind it. addItems diffs the incoming list against the current one,
 * sends the changes to the RecyclerView and then replaces the contents of homeItems.
 */
package com.belneza.withinearthuser.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.home.HomeItem
import com.belneza.withinearthuser.models.home.HotelDeals
import com.belneza.withinearthuser.models.home.RecommendedPlaces
import com.belneza.withinearthuser.models.home.TodayActivities
import com.belneza.withinearthuser.models.home.UpcomingService
import com.belneza.withinearthuser.models.home.Weather
import com.belneza.withinearthuser.ui.viewHolder.PlacesViewHolder
import com.belneza.withinearthuser.ui.viewHolder.UpcomingServiceViewHolder
import com.belneza.withinearthuser.ui.viewHolder.WeatherViewHolder

/**
 * The booking click listener is handed to every PlacesViewHolder this adapter creates.
 */
class HomeAdapter(private val onRequestBookingClick: PlacesAdapter.OnRequestBookingClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the only data source for getItemCount, getItemViewType and binding, and addItems is
     * the only method that changes it.
     */
    private val homeItems = ArrayList<HomeItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HomeItem.TYPE_WEATHER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_weather, parent, false)
                WeatherViewHolder(view)
            }
            HomeItem.TYPE_UPCOMING_SERVICE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_upcoming_service, parent, false)
                UpcomingServiceViewHolder(view)
            }
            HomeItem.TYPE_RECOMMENDED_PLACES -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommended_places, parent, false)
                // The three place sections share one layout and holder class; only the type passed in
                // differs.
                PlacesViewHolder(view, HomeItem.TYPE_RECOMMENDED_PLACES, onRequestBookingClick)
            }
            HomeItem.TYPE_TODAY_ACTIVITIES -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommended_places, parent, false)
                PlacesViewHolder(view, HomeItem.TYPE_TODAY_ACTIVITIES, onRequestBookingClick)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommended_places, parent, false)
                PlacesViewHolder(view, HomeItem.TYPE_SPECIAL_DEALS, onRequestBookingClick)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast assumes the item's viewType matches its class (TYPE_WEATHER a Weather, and so
        // on); a mismatch throws ClassCastException. Other types bind nothing.
        when (holder.itemViewType) {
            HomeItem.TYPE_WEATHER -> {
                (holder as WeatherViewHolder).bind(homeItems[position] as Weather)
            }
            HomeItem.TYPE_UPCOMING_SERVICE -> {
                (holder as UpcomingServiceViewHolder).bind(homeItems[position] as UpcomingService)
            }
            HomeItem.TYPE_RECOMMENDED_PLACES -> {
                (holder as PlacesViewHolder).bind((homeItems[position] as RecommendedPlaces).places)
            }
            HomeItem.TYPE_TODAY_ACTIVITIES -> {
                (holder as PlacesViewHolder).bind((homeItems[position] as TodayActivities).places)
            }
            HomeItem.TYPE_SPECIAL_DEALS -> {
                (holder as PlacesViewHolder).bind((homeItems[position] as HotelDeals).places)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The item chooses its own row type, so an item whose viewType matches no branch still
        // gets a special-deals holder.
        return homeItems[position].viewType
    }

    override fun getItemCount(): Int {
        return homeItems.size
    }

    fun addItems(homeItems: ArrayList<HomeItem>) {
        val result = DiffUtil.calculateDiff(HomeDiffUtil(this.homeItems, homeItems))
        result.dispatchUpdatesTo(this)
        this.homeItems.clear()
        this.homeItems.addAll(homeItems)
    }

    /**
     * Uses the section type as the item's identity. Old [WEATHER, UPCOMING] against new [WEATHER,
     * RECOMMENDED] keeps the weather row and replaces the second row.
     */
    class HomeDiffUtil(private val oldList: ArrayList<HomeItem>, private val newList: ArrayList<HomeItem>) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Two items with the same viewType are treated as the same section, even if their data
            // differs.
            return oldList[oldItemPosition].viewType == newList[newItemPosition].viewType
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Relies on the model classes' equals. When this returns false for a matched pair,
            // DiffUtil reports a change and that row is bound again.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }
}
