/*
 * Wraps android.util.Log so each level-specific call goes through divideMsg, which splits long
 * messages into pieces of at most maxLogSize characters. printType then sends each piece to the
 * matching platform level. The private print flag gates all output, and any exception raised while
 * splitting is caught and printed rather than thrown to the caller.
 */
package com.belneza.withinearthuser.utils

object Log {
    fun i(tag: String, msg: String) {
        divideMsg(tag, msg, info)
    }

    fun d(tag: String, msg: String) {
        divideMsg(tag, msg, debug)
    }

    fun e(tag: String, msg: String) {
        divideMsg(tag, msg, error)
    }

    fun v(tag: String, msg: String) {
        divideMsg(tag, msg, verbose)
    }

    fun w(tag: String, msg: String) {
        divideMsg(tag, msg, warn)
    }

    private fun divideMsg(tag: String, msg: String, type: Int) {
        try {
            if (print) {
                // Integer division counts the full-size pieces. For example, a 4500-character
                // message gives 4500/2000 = 2, so i runs 0..2 and the pieces are 0–2000, 2000–4000
                // and 4000–4500; a message shorter than 2000 characters is printed whole.
                if (msg.length / maxLogSize > 0) {
                    for (i in 0..msg.length / maxLogSize) {
                        val str = msg.substring(
                            i * maxLogSize, if ((i + 1) * maxLogSize > msg.length) msg.length else {
                                (i + 1) * maxLogSize
                            }
                        )
                        printType(tag, str, type)
                    }
                } else {
                    printType(tag, msg, type)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var print = true

    private var info = 1
    private var debug = 2
    private var error = 3
    private var verbose = 4
    private var warn = 5
    private var maxLogSize = 2000

    /**
     * A type value that matches none of the five level codes prints nothing.
     */
    private fun printType(tag: String, message: String, type: Int) {
        when (type) {
            info -> {
                android.util.Log.i(tag, message)
            }
            debug -> {
                android.util.Log.d(tag, message)
            }
            error -> {
                android.util.Log.e(tag, message)
            }
            verbose -> {
                android.util.Log.v(tag, message)
            }
            warn -> {
                android.util.Log.w(tag, message)
            }
        }
    }
}
