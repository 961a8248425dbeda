/*
 * Callback interface that receives the current Time on each second tick and each minute tick.
 */
package com.belneza.withinearthuser.utils;

import android.text.format.Time;

public interface OnClockTickListner {
    void OnSecondTick(Time time);
    void OnMinuteTick(Time time);
}
