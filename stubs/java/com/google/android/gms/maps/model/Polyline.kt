// Stand-in for play-services-maps, which draws through Google Play services and so cannot run under Robolectric.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Polyline internal constructor(
        private val map: GoogleMap,
        val points: List<LatLng>,
        val width: Float,
        val color: Int,
        val isGeodesic: Boolean
) {
    fun remove() {
        map.polylineList.remove(this)
    }
}
