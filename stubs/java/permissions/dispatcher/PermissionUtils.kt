// Stand-in for PermissionUtils of the PermissionsDispatcher runtime library, which no registry serves.
package permissions.dispatcher

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {

    /** True when every one of the permissions is already granted. */
    fun hasSelfPermissions(context: Context, vararg permissions: String): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** True when every result is a grant; an empty array (an interrupted request) is not. */
    fun verifyPermissions(vararg grantResults: Int): Boolean =
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /** True when the system asks for a rationale for any of the permissions. */
    fun shouldShowRequestPermissionRationale(activity: Activity, vararg permissions: String): Boolean =
            permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
}
