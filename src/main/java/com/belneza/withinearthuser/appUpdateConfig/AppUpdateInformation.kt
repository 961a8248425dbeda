/*
 * Carries one integer app version number in a mutable data holder.
 */
package com.belneza.withinearthuser.appUpdateConfig

data class AppUpdateInformation(
    var appVersion: Int
)
