/*
 * Builds the backend URL for fetching a service's PDF by its id.
 */
package com.belneza.withinearthuser.utils

object WebUtils {

    fun getServicePdf(serviceId: String): String {
        return "https://backend.example/userapi/getServicePdf/$serviceId"
    }

}
