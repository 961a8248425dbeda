// Stand-in for play-services-maps, which draws through Google Play services and so cannot run under Robolectric.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
