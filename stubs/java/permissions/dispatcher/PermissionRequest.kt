// Stand-in for PermissionRequest of the PermissionsDispatcher runtime library, which no registry serves.
package permissions.dispatcher

/** Handed to an @OnShowRationale method: the user either goes on to the system request or declines it. */
interface PermissionRequest {
    fun proceed()

    fun cancel()
}
