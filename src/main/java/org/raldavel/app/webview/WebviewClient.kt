/*
 * Each finished page writes the cookie string for its URL into preferences, and logout clears it
 * again.
 */
package org.raldavel.app.webview

import android.webkit.CookieManager
import android.webkit.WebView
import com.kevinnzou.web.AccompanistWebViewClient
import org.raldavel.app.services.FirebaseMessageClient

class WebviewClient(private val cookieManager: CookieManager) : AccompanistWebViewClient() {

    // Saves the page's cookies, so that the next launch can restore the session.
    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        // getCookie gives null when the URL has no cookies, so nothing is written and the last
        // saved value stays.
        cookieManager.getCookie(url)?.let { FirebaseMessageClient.sharedPref.setString("cookies", it) }
    }
}
