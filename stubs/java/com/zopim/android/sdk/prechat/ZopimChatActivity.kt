// Stand-in for the chat screen of the Zopim chat SDK, which no registry serves: it shows the visitor
// given through ZopimChat.setVisitorInfo instead of opening a chat.
package com.zopim.android.sdk.prechat

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.zopim.android.sdk.api.ZopimChat

class ZopimChatActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val visitor = ZopimChat.visitor
        setContentView(TextView(this).apply {
            text = listOfNotNull(visitor?.name, visitor?.phoneNumber, visitor?.email).joinToString("\n")
        })
    }
}
