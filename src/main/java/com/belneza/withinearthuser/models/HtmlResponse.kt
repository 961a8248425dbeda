/*
 * Holds a title and HTML text; Gson reads the text from "html_data".
 */
package com.belneza.withinearthuser.models

import com.google.gson.annotations.SerializedName

data class HtmlResponse(
        var title: String,
        @SerializedName("html_data")
        var html: String
)
