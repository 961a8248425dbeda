// Stand-in for play-services-maps, which draws through Google Play services and so cannot run under Robolectric.
package com.google.android.gms.maps.model

import android.graphics.Color

/** Unset, a line is 10 px wide, black and straight on the screen. */
class PolylineOptions {

    internal val points = ArrayList<LatLng>()
    internal var width = 10f
    internal var color = Color.BLACK
    internal var geodesic = false

    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }

    fun width(width: Float) = apply { this.width = width }

    fun color(color: Int) = apply { this.color = color }

    fun geodesic(geodesic: Boolean) = apply { this.geodesic = geodesic }
}
