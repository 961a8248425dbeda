/*
 * Wraps a typed payload with a message and string success flag, all read-only outside.
 */
package com.belneza.withinearthuser.models

class ApiResponse<T> {
    var data: T? = null
        private set
    var message: String? = null
        private set
    var success: String? = null
        private set
}
