/*
 * Runs the app once from system properties: splash and deeplink_url become launch extras when set,
 * and run_millis, default 5000, sets how long the looper runs. It then prints the log lines under
 * the app's three tags and the web view's URL, user agent, JavaScript setting and bridge class. On
 * Linux x86_64 only, it saves the drawn screen as a PNG.
 */
package org.raldavel.app

import android.graphics.Bitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.raldavel.app.services.FirebaseMessageClient
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The start (README): launches the app in Robolectric as Android would and shows what it shows.
 * It is not a test and is left out of the test run; Robolectric is only a test-scope dependency.
 */
@RunWith(Start.Runner::class)
class Start {
    /** The pinned native runtime has a library for Linux x86_64 alone: elsewhere, no PNG. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        companion object {
            /**
             * Runs when the runner class loads, before any runner exists, so the graphics mode is
             * already set when Robolectric builds its sandbox.
             */
            init {
                if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE")
            }
        }
    }

    @Test
    fun start() {
        // Any splash value other than "true", in any letter case, turns the splash off. An unset
        // property adds no extra.
        val app = LaunchedApp(System.getProperty("splash")?.toBoolean(), System.getProperty("deeplink_url"))
            .runFor(System.getProperty("run_millis", "5000").toLong())
        ShadowLog.getLogs().filter { it.tag in TAGS }.forEach { println("log ${it.tag}: ${it.msg} ${it.throwable ?: ""}") }
        val webView = app.webView()
        if (webView == null) {
            println("web view: not shown yet (the splash runs about 3.8 s)")
        } else {
            println("web view loaded: ${shadowOf(webView).lastLoadedUrl}")
            println("user agent: ${webView.settings.userAgentString}")
            println("javascript: ${webView.settings.javaScriptEnabled}")
            println("bridge Android: ${shadowOf(webView).getJavascriptInterface("Android")?.javaClass?.name}")
        }
        if (NATIVE) {
            // The path is relative to the working directory. PNG is lossless, so the quality of
            // 100 is ignored.
            File("target/screen.png").outputStream().use { app.screen().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: target/screen.png")
        }
    }

    companion object {
        /**
         * Different JVMs name the same 64-bit x86 architecture either amd64 or x86_64.
         */
        val NATIVE = System.getProperty("os.name") == "Linux" && System.getProperty("os.arch") in setOf("amd64", "x86_64")
        val TAGS = setOf(RaldavelApp.TAG, MainActivity.TAG, FirebaseMessageClient.TAG)
    }
}
