package com.belneza.withinearthuser.appUpdateConfig

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.gson.Gson

/**
 * Runs the Play Store's immediate update flow. Layout-free: every path ends in the store's update
 * screen or in finish().
 */
class UpdateHandlerActivity : AppCompatActivity() {

    private val RC_APP_UPDATE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener(OnSuccessListener<AppUpdateInfo> { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                // The offered version is recorded before the flow starts; LoginActivity reads it
                // back and does not open this screen again for the same version.
                getSharedPreferences("APP_UPDATE_FILE", Context.MODE_PRIVATE).edit()
                    .putString("APP_UPDATE_KEY", Gson().toJson(AppUpdateInformation(appVersion = appUpdateInfo.availableVersionCode())))
                    .apply()
                if (!appUpdateManager.startUpdateFlowForResult(appUpdateInfo, IMMEDIATE, this, RC_APP_UPDATE))
                    finish()
            } else {
                finish()
            }
        }).addOnFailureListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whether the update was accepted, cancelled or failed, this screen has nothing more to do.
        if (requestCode == RC_APP_UPDATE)
            finish()
    }
}
