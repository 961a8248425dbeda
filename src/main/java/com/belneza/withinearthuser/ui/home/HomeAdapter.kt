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

class HomeAdapter(private val onRequestBookingClick: PlacesAdapter.OnRequestBookingClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced wholesale by addItems; view types and binding are always read from this list.
     */
    private val homeItems = ArrayList<HomeItem>()

    // View types: 1 weather, 2 upcoming service, 3 recommended places, 4 today's activities, 5 hotel deals
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_weather, parent, false)
                WeatherViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_upcoming_service, parent, false)
                UpcomingServiceViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommended_places, parent, false)
                // Sections 3, 4 and 5 share one layout and holder class; only the number passed in
                // differs.
                PlacesViewHolder(view, 3, onRequestBookingClick)
            }
            4 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommended_places, parent, false)
                PlacesViewHolder(view, 4, onRequestBookingClick)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommended_places, parent, false)
                PlacesViewHolder(view, 5, onRequestBookingClick)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast assumes the item's viewType matches its class (1 Weather, 2 UpcomingService,
        // and so on); a mismatch throws ClassCastException. Types outside 1 to 5 bind nothing.
        when (holder.itemViewType) {
            1 -> {
                (holder as WeatherViewHolder).bind(homeItems[position] as Weather)
            }
            2 -> {
                (holder as UpcomingServiceViewHolder).bind(homeItems[position] as UpcomingService)
            }
            3 -> {
                (holder as PlacesViewHolder).bind((homeItems[position] as RecommendedPlaces).places)
            }
            4 -> {
                (holder as PlacesViewHolder).bind((homeItems[position] as TodayActivities).places)
            }
            5 -> {
                (holder as PlacesViewHolder).bind((homeItems[position] as HotelDeals).places)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return homeItems[position].viewType
    }

    override fun getItemCount(): Int {
        return homeItems.size
    }

    fun addItems(homeItems: ArrayList<HomeItem>) {
        // The diff must run while this list still holds the old items, before clear() empties it.
        val result = DiffUtil.calculateDiff(HomeDiffUtil(this.homeItems, homeItems))
        result.dispatchUpdatesTo(this)
        this.homeItems.clear()
        this.homeItems.addAll(homeItems)
    }

    class HomeDiffUtil(private val oldList: ArrayList<HomeItem>, private val newList: ArrayList<HomeItem>) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Entries with the same view type count as the same row, so new data for a section
            // updates that row.
            return oldList[oldItemPosition].viewType == newList[newItemPosition].viewType
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Relies on HomeItem equality to decide whether the row is rebound.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }
}
