package com.belneza.withinearthuser.ui.login

/**
 * File-private; it matches the literal tag in LoginActivity's log call.
 */
private const val TAG = "LoginActivity"
