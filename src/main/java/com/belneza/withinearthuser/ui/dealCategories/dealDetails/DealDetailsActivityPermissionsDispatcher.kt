/*
 * Gates DealDetailsActivity.checkCamera behind the CAMERA permission.
 * checkCameraWithPermissionCheck runs it at once when the permission is granted; otherwise it
 * shows the rationale with a resumable request or asks the system directly. The activity must pass
 * its permission results to onRequestPermissionsResult, which runs checkCamera on a grant or calls
 * onNeverAskAgainRationale when the denial is permanent.
 */
package com.belneza.withinearthuser.ui.dealCategories.dealDetails

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Request code 0 ties the system result back to the camera branch; onRequestPermissionsResult
 * ignores any other code.
 */
internal const val REQUEST_CHECKCAMERA = 0
internal val PERMISSION_CHECKCAMERA = arrayOf("android.permission.CAMERA")

fun DealDetailsActivity.checkCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CHECKCAMERA)) {
        checkCamera()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKCAMERA)) {
            showCameraRationale(DealDetailsActivityCheckCameraPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_CHECKCAMERA, REQUEST_CHECKCAMERA)
        }
    }
}

fun DealDetailsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CHECKCAMERA -> {
            // Check if the only required permission has been granted
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                // Camera permission has been granted
                checkCamera()
            } else {
                // After a denial, a false rationale flag means the user chose not to be asked
                // again; a plain denial does nothing.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKCAMERA)) {
                    // NeverAskAgain is checked.
                    onNeverAskAgainRationale()
                }
            }
        }
    }
}
