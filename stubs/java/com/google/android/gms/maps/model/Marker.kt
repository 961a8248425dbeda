// Stand-in for play-services-maps, which draws through Google Play services and so cannot run under Robolectric.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(private val map: GoogleMap, var position: LatLng, val icon: BitmapDescriptor?) {

    var rotation = 0f

    var isFlat = false

    fun remove() {
        map.markerList.remove(this)
    }
}
