package com.belneza.withinearthuser.models

/**
 * trackDriver returns the driver's record, of which only lat and lng are read.
 */
typealias TrackDriver = DriverDetails
