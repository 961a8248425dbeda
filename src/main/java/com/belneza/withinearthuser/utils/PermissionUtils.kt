/*
 * Shows two alert dialogs for PermissionsDispatcher flows. The first explains why a permission is
 * wanted, and its buttons resume or cancel the pending request. The second offers to open this
 * app's details page in system settings.
 */
package com.belneza.withinearthuser.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import permissions.dispatcher.PermissionRequest

object PermissionUtils {
    /**
     * Only the two buttons answer the request, so dismissing the dialog any other way leaves it
     * neither proceeded nor cancelled.
     */
    fun showRationalDialog(activity: Activity, @StringRes message: Int, request: PermissionRequest) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> request.proceed() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> request.cancel() }
            .show()
    }

    fun showAppSettingsDialog(activity: Activity, @StringRes message: Int) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
