/*
 * Wraps one private SharedPreferences file in a process-wide singleton that stores and reads
 * strings, ints, booleans and Gson JSON under a fixed set of string keys. initialize must run once
 * before get is used, and later initialize calls are ignored. Objects are written as JSON through
 * the String save overload and read back by getObject, which parses the JSON into the caller's
 * class.
 */
package com.belneza.withinearthuser.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringDef
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class PrefsManager private constructor(context: Context) {
    private val PREF_NAME = "WithinEarthUser"
    private val GSON = Gson()
    private var preferences: SharedPreferences

    fun save(@PrefKey key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun save(@PrefKey key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun save(@PrefKey key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    // Objects are stored as their Gson JSON string
    fun save(@PrefKey key: String, `object`: Any?) {
        // A null object is rejected, so it never reaches storage.
        if (`object` == null) {
            throw IllegalArgumentException("object is null")
        }
        val json = GSON.toJson(`object`)
        // json is a String, so this call resolves to the String overload and does not recurse into
        // this one.
        save(key, json)
    }

    fun getString(@PrefKey key: String, defValue: String): String {
        // The platform call can return null, and the elvis keeps the result non-null.
        return preferences.getString(key, defValue) ?: defValue
    }

    fun getInt(@PrefKey key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    fun getBoolean(@PrefKey key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun <T> getObject(@PrefKey key: String, objectClass: Class<T>): T? {
        // A null default tells a missing key apart from stored JSON, and a missing key makes this
        // method return null.
        val json = preferences.getString(key, null)
        if (json != null) {
            var savedObject: T
            try {
                savedObject = GSON.fromJson(json, objectClass)
            } catch (e: Exception) {
                // Any exception from Gson parsing is rethrown as IllegalArgumentException naming
                // the key, and the original exception is not attached as its cause.
                throw IllegalArgumentException(
                    "Object stored with key "
                            + key + " is instance of other class"
                )
            }
            return savedObject
        }
        return null
    }

    fun removeAll() {
        // Clears every key in this file, PREF_API_TOKEN included, and not only the keys listed
        // below.
        preferences.edit().clear().apply()
    }

    companion object {
        const val PREF_API_TOKEN = "PREF_API_TOKEN"
        const val PREF_TIME_OFFSET = "PREF_TIME_OFFSET"
        const val PREF_LANGUAGE = "PREF_LANGUAGE"
        const val PREF_LANGUAGE_CODE = "PREF_LANGUAGE_CODE"
        const val PREF_HOME_DATA = "PREF_HOME_DATA"
        const val PREF_ALL_TRAVEL_TIPS = "PREF_ALL_TRAVEL_TIPS"
        const val PREF_ALL_SERVICES = "PREF_ALL_SERVICES"
        const val PREF_ALL_DEALS = "PREF_ALL_DEALS"
        const val PREF_ALL_HOTELS = "PREF_ALL_HOTELS"
        const val PREF_ALL_SERVICES_DETAILS = "PREF_ALL_SERVICES_DETAILS"
        const val PREF_ALL_HOTELS_DETAILS = "PREF_ALL_HOTELS_DETAILS"
        const val PREF_ALL_NUMBERS = "PREF_ALL_NUMBERS"
        const val PREF_SUPPORT_NUMBER = "PREF_SUPPORT_NUMBER"
        const val PREF_PRAYER_DAYS = "PREF_PRAYER_DAYS"
        const val PREF_USER_PROFILE = "PREF_USER_PROFILE"
        const val PREF_FILE_NUMBER = "PREF_FILE_NUMBER"
        const val PREF_FIRST_SERVICE_DATE = "PREF_FIRST_SERVICE_DATE"
        const val PREF_IS_PACKAGE = "PREF_IS_PACKAGE"
        private lateinit var instance: PrefsManager
        /**
         * getAndSet makes sure only the first initialize call, even across threads, builds the
         * instance.
         */
        private val isInitialized = AtomicBoolean()
        fun initialize(context: Context) {
            if (!isInitialized.getAndSet(true)) {
                // The application context lets the singleton outlive any Activity without holding
                // on to it.
                instance = PrefsManager(context.applicationContext)
            }
        }

        /**
         * Calling this before initialize throws UninitializedPropertyAccessException, because the
         * lateinit field is still unset.
         */
        fun get(): PrefsManager {
            return instance
        }

        @StringDef(
            PREF_API_TOKEN, PREF_TIME_OFFSET, PREF_ALL_TRAVEL_TIPS, PREF_ALL_SERVICES,
            PREF_ALL_DEALS, PREF_ALL_HOTELS, PREF_LANGUAGE, PREF_LANGUAGE_CODE, PREF_HOME_DATA,
            PREF_ALL_SERVICES_DETAILS, PREF_ALL_HOTELS_DETAILS, PREF_ALL_NUMBERS,
            PREF_SUPPORT_NUMBER, PREF_PRAYER_DAYS, PREF_USER_PROFILE, PREF_FILE_NUMBER,
            PREF_FIRST_SERVICE_DATE, PREF_IS_PACKAGE
        )
        @Retention(AnnotationRetention.SOURCE)
        annotation class PrefKey
    }

    init {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }
}
