/*
 * Drives the real app under Robolectric. Each test starts the launcher activity through
 * LaunchedApp, then calls the web view's clients and the activity through shadows. It checks what
 * reaches CookieManager, the saved preferences, the loaded URL or the page callbacks. The cookie
 * tests follow the order save on page finish, restore on launch, clear on logout. The chooser
 * tests expect exactly one answer per file request.
 */
package org.raldavel.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.raldavel.app.services.FirebaseMessageClient
import org.raldavel.app.webview.JavascriptInterface
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val home = "https://app.webapp.example"
    private val cookies = CookieManager.getInstance()
    /**
     * This is a getter, so each read goes to preferences anew. It gives "" when nothing is saved.
     */
    private val saved get() = FirebaseMessageClient.sharedPref.getString("cookies")
    private val file = Uri.parse("content://files/photo.png")
    /**
     * Just enough of FileChooserParams for onShowFileChooser: one file of any type, no capture,
     * and a GET_CONTENT intent for the picker.
     */
    private val params = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("*/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
    }

    /**
     * Turns the splash off and runs the looper for 100 ms, after which the tests expect the web
     * view on screen.
     */
    private fun launch(deeplinkUrl: String? = null) = LaunchedApp(false, deeplinkUrl).runFor(100)
    private fun opened(deeplinkUrl: String?) = shadowOf(launch(deeplinkUrl).webView()).lastLoadedUrl
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * After the load, tells the chrome client that the page reached 100 percent, which is the
     * signal the login-to-home tests depend on.
     */
    private fun visit(web: WebView, url: String) {
        web.loadUrl(url)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
    }

    @Test
    fun appStartSetsUpFirebaseAndPreferences() {
        assertEquals("raldavel-app", FirebaseApp.getInstance().options.projectId)
        assertEquals("", saved)
    }

    @Test
    fun splashLeadsToTheWebViewOnTheHomeUrl() {
        // With the splash left to its default, no web view exists after 1000 ms. After 3500 ms
        // more, 4500 ms in all, it shows the home URL.
        val app = LaunchedApp().runFor(1000)
        assertNull(app.webView())
        assertEquals(home, shadowOf(app.runFor(3500).webView()).lastLoadedUrl)
    }

    @Test
    fun noSplashOpensTheWebViewAtOnce() {
        assertEquals(home, opened(null))
    }

    @Test
    fun sameOriginDeepLinkOpensAndAnotherFallsBackHome() {
        // A deep link on the home origin is loaded as given. One on another host is dropped in
        // favour of the home URL.
        assertEquals("$home/promo?id=7", opened("$home/promo?id=7"))
        assertEquals(home, opened("https://elsewhere.example/promo?id=7"))
    }

    @Test
    fun webViewHasItsSettingsAndTheAndroidBridge() {
        val web = launch().webView()!!
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(web.settings.allowFileAccess)
        assertEquals("WebView-SampleApp/Android", web.settings.userAgentString)
        assertTrue(shadowOf(web).getJavascriptInterface("Android") is JavascriptInterface)
    }

    @Test
    fun finishedPageSavesCookiesAndTheNextLaunchRestoresThem() {
        val web = launch().webView()!!
        cookies.setCookie(home, "session=abc")
        // This call stands for a finished load, which saves "session=abc". Clearing the live
        // cookies then leaves only the saved copy for the next launch to restore.
        shadowOf(web).webViewClient.onPageFinished(web, home)
        cookies.removeAllCookies(null)
        launch()
        assertEquals("session=abc", cookies.getCookie(home))
    }

    @Test
    fun loginToHomeCopiesDocumentCookie() {
        val web = launch().webView()!!
        visit(web, "$home/login")
        visit(web, "$home/home")
        // Runs the posted work first. Then it answers the app's evaluateJavascript call as a page
        // whose document cookie is token=xyz would.
        idle()
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("token=xyz")
        assertEquals("token=xyz", cookies.getCookie(home))
    }

    @Test
    fun chosenFileReachesThePage() {
        val app = launch()
        val web = app.webView()!!
        var chosen: Array<Uri>? = null
        // True means the app kept the callback and started a picker. The picker's result comes
        // back under request code 1121.
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, { chosen = it }, params))
        val started = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(1121, started.requestCode)
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), chosen)
    }

    @Test
    fun refusedPermissionsShowTheToast() {
        val activity = launch().activity as MainActivity
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(activity.REQUEST_CODE_PERMISSIONS, request.requestCode)
        assertArrayEquals(activity.REQUIRED_PERMISSIONS, request.requestedPermissions)
        // One denial per requested permission, as the system reports when the user refuses them
        // all.
        val refused = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused)
        assertEquals("Permissions not granted by the user.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bridgeLogoutDropsTheLiveAndTheSavedCookies() {
        val web = launch().webView()!!
        cookies.setCookie(home, "session=abc")
        FirebaseMessageClient.sharedPref.setString("cookies", "session=abc")
        (shadowOf(web).getJavascriptInterface("Android") as JavascriptInterface).logout()
        // logout only posts its work to the view, so nothing changes until the looper runs.
        idle()
        assertNull(cookies.getCookie(home))
        assertEquals("", saved)
        // Exactly one reload, from the single logout.
        assertEquals(1, shadowOf(web).reloadInvocations)
    }

    @Test
    fun sameOriginNeedsTheSchemeAndTheWholeAuthority() {
        // Scheme case is ignored. A port, a longer host that starts with the home host, or a
        // missing scheme each fall back to home.
        assertEquals("HTTPS://app.webapp.example/a", opened("HTTPS://app.webapp.example/a"))
        assertEquals(home, opened("https://app.webapp.example:8443/a"))
        assertEquals(home, opened("https://app.webapp.example.elsewhere.example/a"))
        assertEquals(home, opened("app.webapp.example/a"))
    }

    @Test
    fun restoreSetsNothingUnsavedAndNeverOverwritesALiveSession() {
        // With nothing saved, a launch sets no cookie. Below, a live cookie wins over a different
        // saved one.
        launch()
        assertNull(cookies.getCookie(home))
        FirebaseMessageClient.sharedPref.setString("cookies", "session=old")
        cookies.setCookie(home, "session=live")
        launch()
        assertEquals("session=live", cookies.getCookie(home))
    }

    @Test
    fun chooserAnswersEachRequestOnceAndNullWithoutAnApp() {
        val app = launch()
        val web = app.webView()!!
        val answers = mutableListOf<Array<Uri>?>()
        shadowOf(web).webChromeClient.onShowFileChooser(web, { answers += it }, params)
        // The cancel answers null. The later OK under the same code finds no waiting callback, so
        // the list gets only one entry.
        shadowOf(app.activity).callOnActivityResult(1121, Activity.RESULT_CANCELED, null)
        shadowOf(app.activity).callOnActivityResult(1121, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf<Array<Uri>?>(null), answers)
        // Makes startActivity throw when no activity resolves the intent. The chooser then returns
        // false and answers null at once.
        shadowOf(app.activity.application).checkActivities(true)
        assertFalse(shadowOf(web).webChromeClient.onShowFileChooser(web, { answers += it }, params))
        assertEquals(listOf<Array<Uri>?>(null, null), answers)
    }

    @Test
    fun documentCookieIsCopiedOnlyOnTheLoginToHomeStep() {
        val web = launch().webView()!!
        // The order is other, home, login, other. Home never comes straight after login, so no
        // JavaScript is evaluated.
        visit(web, "$home/other")
        visit(web, "$home/home")
        visit(web, "$home/login")
        visit(web, "$home/other")
        idle()
        assertNull(shadowOf(web).lastEvaluatedJavascript)
    }
}
