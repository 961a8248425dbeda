/*
 * Shows either a URL or an HTML string passed in the Intent. The companion's start and
 * startForHtml each set one extra, and onCreate loads the URL when there is one and otherwise
 * renders the HTML, showing an empty page when that is missing too. attachBaseContext applies the
 * saved language and ViewPump before any view is inflated.
 */
package com.belneza.withinearthuser.ui.webView

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.utils.LocaleHelper
import com.belneza.withinearthuser.utils.PrefsManager

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Shows a web page (start) or an HTML snippet from the API (startForHtml) inside the app.
 */
class WebViewActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_HTML = "EXTRA_HTML"

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url))
        }

        fun startForHtml(context: Context, html: String?) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(EXTRA_HTML, html))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // The toolbar's navigation button closes the screen, not web history.
        toolbar.setNavigationOnClickListener { finish() }

        // Links open in this view, and the viewer pages the callers load need JavaScript.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        // The URL extra is checked first, so an Intent with both extras shows the URL.
        val url = intent.getStringExtra(EXTRA_URL)
        if (url != null)
            webView.loadUrl(url)
        else
            webView.loadDataWithBaseURL(null, intent.getStringExtra(EXTRA_HTML) ?: "", "text/html", "UTF-8", null)
    }

    override fun attachBaseContext(newBase: Context) {
        // LocaleHelper applies the saved language, default en, and ViewPump wraps the result, so
        // both affect the resources and views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"))))
    }
}
