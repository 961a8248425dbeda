/*
 * Holds a named prayer and its time, both as plain strings.
 */
package com.belneza.withinearthuser.models.travelTips

data class Prayer(val name : String , val time : String)
