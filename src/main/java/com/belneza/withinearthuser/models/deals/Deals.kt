/*
 * Bundles deal entries with the service and city identifiers they belong to.
 */
package com.belneza.withinearthuser.models.deals

data class Deals(
    val dealCategoriesList: ArrayList<DealData>,
    val serviceId: String,
    val cityId: String
)
