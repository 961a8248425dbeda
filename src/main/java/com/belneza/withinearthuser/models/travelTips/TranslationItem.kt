/*
 * Every field defaults to null, so a translation may carry any subset of its text fields.
 */
package com.belneza.withinearthuser.models.travelTips

data class TranslationItem(val name: String? = null,
                           val title: String? = null,
                           val html: String? = null,
                           val description: String? = null,
                           val travel_tip_category_id: Int? = null)
