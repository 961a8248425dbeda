/*
 * Holds the coupon text that Gson reads from the coupon key.
 */
package com.belneza.withinearthuser.models.deals

import com.google.gson.annotations.SerializedName

data class DealCoupon(@SerializedName("coupon") val coupon: String? = null)
