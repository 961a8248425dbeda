// Stand-in for play-services-maps, which draws through Google Play services and so cannot run under Robolectric.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/** A camera move to fit [bounds] with [padding] px around them; [target] is the centre it lands on. */
class CameraUpdate internal constructor(val bounds: LatLngBounds, val padding: Int) {
    val target: LatLng get() = bounds.center
}
