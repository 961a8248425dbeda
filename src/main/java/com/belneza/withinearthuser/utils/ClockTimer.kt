package com.belneza.withinearthuser.utils

import android.content.Context
import android.os.Handler
import android.text.format.Time

/**
 * Advances a clock from startTimeMillis once a second on the main looper and reports each second
 * and each change of minute to the listener.
 */
class ClockTimer(context: Context, startTimeMillis: Long) {
    private val handler = Handler(context.mainLooper)
    private val time = Time()
    private var currentTimeMillis = startTimeMillis
    private var listener: OnClockTickListner? = null

    private val tick = object : Runnable {
        override fun run() {
            val minute = time.minute
            currentTimeMillis += 1000
            time.set(currentTimeMillis)
            listener?.OnSecondTick(time)
            if (time.minute != minute) listener?.OnMinuteTick(time)
            handler.postDelayed(this, 1000)
        }
    }

    init {
        time.set(currentTimeMillis)
        handler.postDelayed(tick, 1000)
    }

    fun AddClockTickListner(listener: OnClockTickListner) {
        this.listener = listener
    }

    fun stop() = handler.removeCallbacks(tick)
}
