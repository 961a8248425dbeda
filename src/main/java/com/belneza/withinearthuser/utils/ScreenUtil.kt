/*
 * Converts dp to px with the system display density, dropping any fraction.
 */
package com.belneza.withinearthuser.utils

import android.content.res.Resources

object ScreenUtil {
    fun pxFromDp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
