/*
 * Lets the camera rationale UI resume a pending camera permission request: proceed asks the system
 * with the shared request code, and cancel does nothing.
 */
package com.belneza.withinearthuser.ui.dealCategories.dealDetails

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class DealDetailsActivityCheckCameraPermissionRequest(target: DealDetailsActivity) : PermissionRequest {


    /**
     * Held weakly so a pending request does not keep a destroyed activity alive; if the activity
     * is gone, proceed returns without asking.
     */
    private val weakTarget: WeakReference<DealDetailsActivity> = WeakReference<DealDetailsActivity>(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_CHECKCAMERA, REQUEST_CHECKCAMERA)
    }

    override fun cancel() {

    }
}
