/*
 * Runs downloadBookingDetails only while WRITE_EXTERNAL_STORAGE is held; otherwise it asks for
 * that permission under request code 1. The result then goes to download, denied, or
 * never-ask-again.
 */
package com.belneza.withinearthuser.ui.itinerary.hotels

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Must match the code checked in onRequestPermissionsResult; results carrying any other code are
 * ignored.
 */
private const val REQUEST_DOWNLOADBOOKINGDETAILS = 1

private val PERMISSION_DOWNLOADBOOKINGDETAILS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun HotelDetailsActivity.downloadBookingDetailsWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DOWNLOADBOOKINGDETAILS)) {
        downloadBookingDetails()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_DOWNLOADBOOKINGDETAILS, REQUEST_DOWNLOADBOOKINGDETAILS)
    }
}

fun HotelDetailsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_DOWNLOADBOOKINGDETAILS ->
            when { // Check if the only required permission has been granted
                PermissionUtils.verifyPermissions(*grantResults) -> downloadBookingDetails()
                // Permission is denied. Shouldn't we show an explanation?
                !PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_DOWNLOADBOOKINGDETAILS) -> onDownloadBookingNeverAskAgain()
                else -> onDownloadBookingPermissionDenied()
            }
    }
}
