/*
 * Starts platform activities from a context: the dialer with a number filled in, a mail composer
 * with one recipient, and a chooser for sharing plain text.
 */
package com.belneza.withinearthuser.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentActionUtils {
    fun dialPhone(context: Context, phone: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)))
    }

    fun sendEmail(context: Context, email: String) {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)))
    }

    fun openShare(context: Context, text: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // A null title lets the system chooser use its default heading.
        context.startActivity(Intent.createChooser(shareIntent, null))
    }
}
