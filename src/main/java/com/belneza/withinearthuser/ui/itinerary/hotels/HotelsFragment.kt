package com.belneza.withinearthuser.ui.itinerary.hotels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.itinerary.Hotel

/**
 * This class is used to show the hotels list.
 */
class HotelsFragment : Fragment() {

    private var hotelsAdapter: HotelsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_hotels, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is made each time the view is created, so rows are reloaded from
        // arguments.
        hotelsAdapter = HotelsAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvHotels).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvHotels).adapter = hotelsAdapter
        // Arguments carry the list, so it is restored after the fragment is recreated.
        if (arguments != null && arguments!!.containsKey(ARG_HOTEL_DATA)) {
            val hotels = arguments?.getParcelableArrayList<Hotel>(ARG_HOTEL_DATA) ?: ArrayList()
            addHotels(hotels)
        }
    }

    /**
     * Used to add all hotels into the hotels adapter and update the view switcher's displayed
     * child depending upon the hotels list size. In case of empty list, no data found view will
     * be shown.
     * @param hotels ArrayList of Hotels.
     */
    fun addHotels(hotels: ArrayList<Hotel>) {
        // For an empty list, the adapter keeps any earlier rows, but they stay hidden behind the
        // no-data child.
        if (hotels.isEmpty()) {
            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher)?.displayedChild =
                CHILD_NO_DATA_FOUND
        } else {
            requireView().findViewById<ViewSwitcher>(R.id.viewSwitcher)?.displayedChild =
                CHILD_HOTELS
            hotelsAdapter?.addHotels(hotels)
        }
    }

    companion object {
        private const val ARG_HOTEL_DATA = "ARG_HOTEL_DATA"

        /**
         * These are ViewSwitcher child indexes in layout order.
         */
        private const val CHILD_HOTELS = 0

        private const val CHILD_NO_DATA_FOUND = 1

        /**
         * Provides the instance of HotelsFragment in which data will be passed through bundle.
         * @return HotelsFragment Instance.
         */
        fun newInstance(hotelList: ArrayList<Hotel>): HotelsFragment {
            val fragment = HotelsFragment()
            val args = Bundle()
            // Hotel must be Parcelable to be stored in the Bundle.
            args.putParcelableArrayList(ARG_HOTEL_DATA, hotelList)
            fragment.arguments = args
            return fragment
        }
    }
}
