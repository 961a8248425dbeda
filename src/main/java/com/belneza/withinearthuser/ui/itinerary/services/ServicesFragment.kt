/*
 * Shows the transfer services passed in the fragment arguments, or a no-data child of a
 * ViewSwitcher when the list is empty. newInstance stores the list as a parcelable array.
 * onViewCreated creates the adapter before passing that list to addServices, since addServices
 * needs the adapter. A non-empty list also has its notifications removed and added again.
 * addServices calls requireView, so it throws if called while the fragment has no view.
 */
package com.belneza.withinearthuser.ui.itinerary.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.itinerary.TransferService
import com.belneza.withinearthuser.utils.ServiceNotificationUtils

import kotlinx.android.synthetic.main.fragment_services.view.*

import java.util.ArrayList

class ServicesFragment : Fragment(), ServicesAdapter.OnDetailsClickListener {

    companion object {

        /**
         * Child indexes of viewSwitcher in layout order: 0 is the list and 1 is the no-data view.
         */
        private const val CHILD_SERVICES = 0

        private const val CHILD_NO_DATA_FOUND = 1

        private const val ARG_SERVICE_DATA = "ARG_SERVICE_DATA"

        /**
         * Returns new instance of ServicesFragment
         */
        fun newInstance(serviceList: ArrayList<TransferService>): ServicesFragment {
            val args = Bundle()
            args.putParcelableArrayList(ARG_SERVICE_DATA, serviceList)
            val fragment = ServicesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays null until onViewCreated, so addServices depends on that order.
     */
    private var servicesAdapter: ServicesAdapter? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_services, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        servicesAdapter = ServicesAdapter(this)
        requireView().rvServices.layoutManager = LinearLayoutManager(activity)
        requireView().rvServices.adapter = servicesAdapter

        arguments?.let {
            if (it.containsKey(ARG_SERVICE_DATA)) {
                // Falls back to an empty list, which makes addServices show the no-data child.
                val serviceList = arguments?.getParcelableArrayList<TransferService>(ARG_SERVICE_DATA) ?: ArrayList()
                addServices(serviceList)
            }
        }
    }

    fun addServices(services: ArrayList<TransferService>) {
        if (services.isEmpty()) {
            requireView().viewSwitcher.displayedChild = CHILD_NO_DATA_FOUND
        } else {
            requireView().viewSwitcher.displayedChild = CHILD_SERVICES
            servicesAdapter?.addServices(services)

            // Notifications for each entry's services are removed first. Then all of them are
            // added again in the single call below.
            services.forEach {
                ServiceNotificationUtils.removeAllServiceNotifications(
                    requireView().viewSwitcher.context,
                    it.service ?: ArrayList()
                )
            }
            // One call with every entry's services, so the saved "services" list (read at logout to
            // cancel the reminders) holds all of them.
            ServiceNotificationUtils.addServiceNotifications(
                requireView().viewSwitcher.context,
                ArrayList(services.flatMap { it.service ?: ArrayList() })
            )
        }
    }

    override fun onDetailsClicked(id: Int) {

    }
}
