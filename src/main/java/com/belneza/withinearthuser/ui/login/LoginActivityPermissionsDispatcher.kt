/*
 * Gates checkCamera on the camera permission. The check runs checkCamera directly when the
 * permission is held, shows the rationale when the system asks for one, and otherwise requests the
 * permission under REQUEST_CHECKCAMERA. The result returns through the two-argument handler, which
 * opens the scanner on a grant or the settings dialog on a permanent denial.
 */
package com.belneza.withinearthuser.ui.login

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

/**
 * This permission request code is kept apart from 105, the activity result code used for the
 * scanner.
 */
internal const val REQUEST_CHECKCAMERA = 2

internal val PERMISSION_CHECKCAMERA = arrayOf("android.permission.CAMERA")

fun LoginActivity.checkCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CHECKCAMERA)) {
        checkCamera()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKCAMERA)) {
            showCameraRationale(LoginActivityCheckCameraPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_CHECKCAMERA, REQUEST_CHECKCAMERA)
        }
    }
}

fun LoginActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CHECKCAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                checkCamera()
            } else {
                // A denial while a rationale can still be shown does nothing; a denial without one
                // is treated as "never ask again".
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKCAMERA)) {
                    onNeverAskAgainRationale()
                }
            }
        }
    }
}
