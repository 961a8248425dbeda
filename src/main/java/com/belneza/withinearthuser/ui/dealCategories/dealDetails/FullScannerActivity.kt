/*
 * Hosts a ZBarScannerView as the whole screen and ties the camera to the activity's foreground
 * time: it starts in onResume and stops in onPause. The view calls handleResult when it reads a
 * code, and that ends the activity with a result.
 */
package com.belneza.withinearthuser.ui.dealCategories.dealDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

/**
 * Full-screen QR/barcode scanner. The first code read is returned as the "vendorId" extra, which
 * LoginActivity and DealDetailsActivity read for request code 105.
 */
class FullScannerActivity : AppCompatActivity(), ZBarScannerView.ResultHandler {

    private lateinit var scannerView: ZBarScannerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scannerView = ZBarScannerView(this)
        setContentView(scannerView)
    }

    override fun onResume() {
        super.onResume()
        // The handler is set before startCamera on every resume, so results always reach this
        // activity.
        scannerView.setResultHandler(this)
        scannerView.startCamera()
    }

    override fun onPause() {
        super.onPause()
        // Stopping the camera on pause releases it whenever the screen leaves the foreground.
        scannerView.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        // contents is the decoded text of the code, and RESULT_OK tells the caller to read it.
        setResult(Activity.RESULT_OK, Intent().putExtra("vendorId", rawResult.contents))
        finish()
    }
}
