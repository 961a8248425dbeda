// Stand-in for play-services-maps, which draws through Google Play services and so cannot run under Robolectric.
package com.google.android.gms.maps.model

/** The box from [southwest] to [northeast]; when west lies east of east it crosses the 180° meridian. */
class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    val center: LatLng
        get() {
            val west = southwest.longitude
            var east = northeast.longitude
            if (west > east) east += 360.0
            var lng = (west + east) / 2
            if (lng > 180.0) lng -= 360.0
            return LatLng((southwest.latitude + northeast.latitude) / 2, lng)
        }

    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.NaN
        private var east = Double.NaN

        /** Grows the box the shorter way round to take in the point; on a tie it grows eastward. */
        fun include(point: LatLng) = apply {
            south = minOf(south, point.latitude)
            north = maxOf(north, point.latitude)
            val lng = point.longitude
            if (west.isNaN()) {
                west = lng
                east = lng
            } else if (!containsLongitude(lng)) {
                if ((west - lng + 360.0) % 360.0 < (lng - east + 360.0) % 360.0) west = lng else east = lng
            }
        }

        fun build(): LatLngBounds {
            check(!west.isNaN()) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }

        private fun containsLongitude(lng: Double) =
                if (west <= east) lng in west..east else lng >= west || lng <= east
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
