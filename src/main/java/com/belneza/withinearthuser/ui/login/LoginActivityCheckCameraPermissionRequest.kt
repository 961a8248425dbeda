/*
 * Holds a pending camera permission request through a weak reference, so the rationale dialog can
 * resume it later without keeping the activity alive.
 */
package com.belneza.withinearthuser.ui.login

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class LoginActivityCheckCameraPermissionRequest(target: LoginActivity) : PermissionRequest {
    private val weakTarget: WeakReference<LoginActivity> = WeakReference(target)

    override fun proceed() {
        // If the activity has already been collected, proceed does nothing.
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_CHECKCAMERA, REQUEST_CHECKCAMERA)
    }

    override fun cancel() {
    }
}
