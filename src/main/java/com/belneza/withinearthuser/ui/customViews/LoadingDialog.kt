/*
 * Wraps a non-cancelable, untitled Dialog that shows the loading layout, and lets callers show or
 * hide it with one boolean through setLoading.
 */
package com.belneza.withinearthuser.ui.customViews

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window

import com.belneza.withinearthuser.R

class LoadingDialog {

    private lateinit var dialog: Dialog

    constructor()

    constructor(context: Context) : this() {
        val view = View.inflate(context, R.layout.layout_loading_dialog,
                null)
        dialog = Dialog(context, R.style.LoadingDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // Back presses and outside taps cannot close it, so it stays up until setLoading(false).
        dialog.setCancelable(false)
    }

    private fun show() {
        // The isShowing checks make repeated calls with the same value change nothing.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    private fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading)
            show()
        else
            dismiss()

    }
}
