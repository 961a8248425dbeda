// Stand-in for the ZBar scanner of me.dm7.barcodescanner:zbar, which loads native libraries and needs a camera.
// Its stand-in camera sees one code: the text of the system property "scanner.code", when that is set.
package me.dm7.barcodescanner.zbar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class ZBarScannerView(context: Context) : FrameLayout(context) {

    interface ResultHandler {
        fun handleResult(rawResult: Result)
    }

    private var resultHandler: ResultHandler? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private var pendingReport: Runnable? = null

    fun setResultHandler(handler: ResultHandler?) {
        resultHandler = handler
    }

    /** Reports the code once, later on the main looper, to the handler set by then; with no code it reports nothing. */
    fun startCamera() {
        stopCamera()
        val code = System.getProperty("scanner.code") ?: return
        val report = Runnable {
            pendingReport = null
            resultHandler?.handleResult(Result(code))
        }
        pendingReport = report
        mainHandler.post(report)
    }

    /** Drops a report not yet delivered. */
    fun stopCamera() {
        pendingReport?.let { mainHandler.removeCallbacks(it) }
        pendingReport = null
    }

    /** Takes results again, to the given handler; the stand-in camera has no further code to report. */
    fun resumeCameraPreview(handler: ResultHandler?) {
        resultHandler = handler
    }
}
