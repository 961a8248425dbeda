// Stand-in for play-services-maps, which draws through Google Play services and so cannot run under Robolectric.
// This map keeps the markers, polylines and last camera update it is given, for tests to read.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap {

    internal val markerList = ArrayList<Marker>()
    internal val polylineList = ArrayList<Polyline>()

    val markers: List<Marker> get() = markerList
    val polylines: List<Polyline> get() = polylineList

    /** The last update given to animateCamera, or null before any. */
    var camera: CameraUpdate? = null
        private set

    val uiSettings = UiSettings()

    val mapType = MAP_TYPE_NORMAL

    fun addMarker(options: MarkerOptions): Marker =
            Marker(this, options.position!!, options.icon).also { markerList.add(it) }

    fun addPolyline(options: PolylineOptions): Polyline =
            Polyline(this, options.points.toList(), options.width, options.color, options.geodesic).also { polylineList.add(it) }

    fun animateCamera(update: CameraUpdate) {
        camera = update
    }

    /** Removes every marker and polyline; the camera stays where it is. */
    fun clear() {
        markerList.clear()
        polylineList.clear()
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}
