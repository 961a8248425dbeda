/*
 * Holds HTTP status code constants, with 401 meaning unauthorized.
 */
package com.belneza.withinearthuser.utils

object StatusCode{
    const val UNAUTHORIZED = 401
}
