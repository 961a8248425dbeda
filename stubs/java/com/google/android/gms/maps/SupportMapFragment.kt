// Stand-in for play-services-maps, which draws through Google Play services and so cannot run under Robolectric.
// It draws nothing: its view is a plain View, and its GoogleMap only records what it is given.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {

    private val map = GoogleMap()

    /** Callbacks asked for before the view exists; they are answered once it does. */
    private val pending = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            View(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pending.forEach { post(it) }
        pending.clear()
    }

    /** The map is handed over later on the main looper, never inside this call. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) post(callback) else pending.add(callback)
    }

    private fun post(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
