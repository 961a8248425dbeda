package com.belneza.withinearthuser.ui.home.homeListDetail

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.belneza.withinearthuser.R

/**
 * Confirms that the booking request was sent. OK only closes the dialog.
 */
class BookingSuccessDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setMessage(R.string.home_booking_request_msg)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
