package com.belneza.withinearthuser.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.ApiResponse
import com.google.gson.Gson
import okhttp3.ResponseBody
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

fun displayApiError(activity: Activity, errorBody: ResponseBody?, statusCode: Int) {
    activity.displayApiError(errorBody, statusCode)
}

/**
 * Shows the message of the ApiResponse in the error body (a 401 included), or the generic failure
 * text when the body carries none.
 */
fun Context.displayApiError(errorBody: ResponseBody?, statusCode: Int) {
    val message = try {
        Gson().fromJson(errorBody?.string(), ApiResponse::class.java)?.message
    } catch (e: Exception) {
        null
    }
    Toast.makeText(this, message ?: getString(R.string.error_api_failure), Toast.LENGTH_SHORT).show()
}

fun isNetworkActiveWithMessage(activity: Activity): Boolean = activity.isNetworkActiveWithMessage()

fun Context.isNetworkActiveWithMessage(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val isConnected = connectivityManager.activeNetworkInfo?.isConnected == true
    if (!isConnected) {
        Toast.makeText(this, R.string.error_cannot_connect, Toast.LENGTH_SHORT).show()
    }
    return isConnected
}

/**
 * Re-renders an English time written in pattern in the given language; text that does not parse
 * is returned as it is.
 */
fun getTimePerLanguage(
    time: String,
    pattern: String,
    languageCode: String = PrefsManager.get().getString(PrefsManager.PREF_LANGUAGE_CODE, "en")
): String {
    return try {
        SimpleDateFormat(pattern, Locale(languageCode)).format(SimpleDateFormat(pattern, Locale.ENGLISH).parse(time))
    } catch (e: ParseException) {
        time
    }
}

fun String.getTimePerLanguage(pattern: String): String = getTimePerLanguage(this, pattern)

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun setLogin(isLogin: Boolean) {
    PrefsManager.get().save("isLogin", isLogin)
}

/**
 * The upper-case ISO country code of the current mobile network, or null when there is none.
 */
fun detectNetworkCountry(context: Context?): String? {
    val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    return telephonyManager?.networkCountryIso?.takeIf { it.isNotEmpty() }?.uppercase()
}
