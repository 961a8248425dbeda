// Stand-in for ZopimChat of the Zopim chat SDK, which no registry serves. It only keeps what the app hands it.
package com.zopim.android.sdk.api

import com.zopim.android.sdk.model.VisitorInfo

object ZopimChat {

    var accountKey: String? = null
        private set

    /** The visitor that ZopimChatActivity shows. */
    var visitor: VisitorInfo? = null
        private set

    fun init(accountKey: String) {
        this.accountKey = accountKey
    }

    fun setVisitorInfo(visitorInfo: VisitorInfo) {
        visitor = visitorInfo
    }
}
