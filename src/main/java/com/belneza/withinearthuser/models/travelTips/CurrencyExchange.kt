/*
 * Pairs a source with an optional target and a value, all strings.
 */
package com.belneza.withinearthuser.models.travelTips

data class CurrencyExchange(val source:String , val target:String? , val value:String)
