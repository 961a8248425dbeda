/*
 * Sets up app-wide services once at startup: a default font for inflated views, the shared
 * preferences helper, the chat SDK and the TLS security provider. onCreate runs these steps in
 * order after the superclass call. The security setup has its own try block, so the four caught
 * exception kinds are only logged and do not stop the app from launching.
 */
package com.belneza.withinearthuser

import android.app.Application
import android.util.Log
import com.belneza.withinearthuser.utils.PrefsManager
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.zopim.android.sdk.api.ZopimChat
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext

private const val TAG = "WithinEarthApp"

class WithinEarthApp : Application() {



    override fun onCreate() {
        super.onCreate()
        // Registering the interceptor before any activity exists means later inflation through
        // ViewPump picks up this default font, which is loaded from the app's assets.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Gotham-Book.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())
        PrefsManager.initialize(this)
        ZopimChat.init("YOUR_ZOPIM_ACCOUNT_KEY")
        try {
            Log.d(TAG, "onCreate: creating ssl")
            // Updates the platform security provider through Play services and throws the two Play
            // services exceptions caught below when it cannot.
            ProviderInstaller.installIfNeeded(applicationContext)
            val sslContext = SSLContext.getInstance("TLSv1.2")
            // Null arguments make init use the default key managers, trust managers and random
            // source.
            sslContext.init(null, null, null)
            sslContext.createSSLEngine()
        } catch (e: GooglePlayServicesRepairableException) {
            Log.d(TAG, "onCreate: google service error ${e.message}")
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.d(TAG, "onCreate: google service error ${e.message}")
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            Log.d(TAG, "onCreate: no such algo ${e.message}")
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            Log.d(TAG, "onCreate: management  error ${e.message}")
            e.printStackTrace()
        }

    }


}
