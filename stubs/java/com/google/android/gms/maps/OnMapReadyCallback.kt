// Stand-in for play-services-maps, which draws through Google Play services and so cannot run under Robolectric.
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
