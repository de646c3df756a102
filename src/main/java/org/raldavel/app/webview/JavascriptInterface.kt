/*
 * Gives the page a logout call that clears both the live cookies and the saved copy, so no session
 * survives into the next launch.
 */
package org.raldavel.app.webview

import android.webkit.CookieManager
import android.webkit.WebView
import org.raldavel.app.services.FirebaseMessageClient

// The page's bridge, registered under the name "Android".
class JavascriptInterface(private val webView: WebView, private val cookieManager: CookieManager) {

    // Drops the session's cookies, live and saved, then reloads the page on the view's thread.
    @android.webkit.JavascriptInterface
    fun logout() {
        webView.post {
            cookieManager.removeAllCookies(null)
            // An empty value reads back the same as nothing saved, so the next launch has no
            // session to restore.
            FirebaseMessageClient.sharedPref.setString("cookies", "")
            webView.reload()
        }
    }
}
