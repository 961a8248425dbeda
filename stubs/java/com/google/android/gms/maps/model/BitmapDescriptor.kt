// Stand-in for play-services-maps, which draws through Google Play services and so cannot run under Robolectric.
package com.google.android.gms.maps.model

/** An icon, known here only by the drawable it was made from. */
class BitmapDescriptor internal constructor(val resourceId: Int)
