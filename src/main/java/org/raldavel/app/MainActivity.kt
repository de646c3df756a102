/*
 * Hosts the app's UI: the activity asks for runtime permissions and shows a navigation graph that
 * starts on an animated splash screen or directly on a full-screen web view, as chosen by the
 * launching intent's extras. The splash screen moves to the web view once its animation and a
 * delay finish. The web view screen opens a deep link only when it shares the home site's scheme
 * and authority. It restores saved cookies into the shared CookieManager and copies page cookies
 * after a login-to-home navigation. File uploads pass from the chrome client, through the
 * activity's filePathCallback field, to onActivityResult, and both ends must use the same request
 * code.
 */
package org.raldavel.app

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color as AndroidColor
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.animation.OvershootInterpolator
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.kevinnzou.web.AccompanistWebChromeClient
import com.kevinnzou.web.WebView
import com.kevinnzou.web.rememberWebViewNavigator
import com.kevinnzou.web.rememberWebViewState
import kotlinx.coroutines.delay
import org.raldavel.app.services.FirebaseMessageClient
import org.raldavel.app.ui.theme.RaldavelAppTheme
import org.raldavel.app.webview.JavascriptInterface
import org.raldavel.app.webview.WebviewClient

class MainActivity : ComponentActivity() {

    companion object {
        const val TAG = "MainActivity"
    }

    /**
     * Set in onCreate before setContent, and read by WebViewApp through the activity context, so
     * it has to be initialized before any composition happens.
     */
    lateinit var cookieManager: CookieManager
    /**
     * Pending upload callback stored by the chrome client's onShowFileChooser; onActivityResult
     * delivers the picked files and then clears it so the callback is answered once.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    val REQUEST_CODE_PERMISSIONS = 101
    /**
     * Requested together in onCreate; allPermissionsGranted returns true only when every entry
     * here is granted.
     */
    val REQUIRED_PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.POST_NOTIFICATIONS
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra defaults to true, so a normal launch shows the splash screen, while an
        // intent carrying false skips it and can also supply deeplink_url.
        val showSplashScreen = intent.getBooleanExtra("splash",true)
        val deepFromNotificationURL = intent.getStringExtra("deeplink_url")
        cookieManager = CookieManager.getInstance()

        // Called before super.onCreate, which is the order the core splash screen API expects.
        installSplashScreen()
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(AndroidColor.TRANSPARENT, AndroidColor.TRANSPARENT)
        )
        super.onCreate(savedInstanceState)

        setContent {
            RaldavelAppTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.onPrimary
                ) {
                    // Only the launch extras are passed down; all further screen state lives in
                    // the composables.
                    Navigation(
                        isSplash = showSplashScreen,
                        deepLinkURL = deepFromNotificationURL
                    )
                }
            }
        }
        // Requested after the content is set; the outcome arrives in onRequestPermissionsResult.
        if (!allPermissionsGranted()) requestPermissions(REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Rechecks every permission instead of reading grantResults, so the toast appears if any
        // one of them is still denied.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (!allPermissionsGranted()) {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Stops at the first permission that is not granted.
     */
    fun allPermissionsGranted(): Boolean {
        for (permission in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1121 is the request code that onShowFileChooser passes to startActivityForResult.
        // parseResult returns null for a cancelled result or missing data, and even then the
        // callback is answered and cleared.
        if (requestCode == 1121) {
            val result = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            Log.d(TAG, result.toString())
            filePathCallback?.onReceiveValue(result)
            filePathCallback = null
        }
    }
}

@Composable
fun Navigation(isSplash: Boolean, deepLinkURL: String?) {
    val navController = rememberNavController()

    // The splash extra selects the start route; with false, the splash route is never shown.
    NavHost(navController = navController, startDestination = if (isSplash) "splash_screen" else "main_screen") {
        composable("splash_screen") {
            SplashScreen(navController)
        }
        composable("main_screen") {
            WebViewScreen(deepLinkURL)
        }
    }
}

@Composable
fun SplashScreen(navController: NavController) {
    // Starts at 0 so the logo grows from nothing.
    val scale = remember { Animatable(0f) }

    LaunchedEffect(true) {
        // Runs once when the screen enters composition. The overshoot easing with tension 4
        // carries the scale past 1.8 before it settles. Then the 800 ms animation and the 3000 ms
        // delay run in sequence, so navigation starts about 3.8 s after the screen appears.
        scale.animateTo(
           targetValue = 1.8f,
            animationSpec = tween(
                durationMillis = 800,
                easing = {
                    OvershootInterpolator(4f)
                        .getInterpolation(it)
                })
        )
        delay(3000L)
       navController.navigate("main_screen")
    }
    Box(modifier = Modifier
        .fillMaxSize()
        .background(
            brush = Brush.verticalGradient(
                colors = listOf(
                    Color(0xFF00BFFF),
                    Color(0xFF8A2BE2)
                )
            )
        )) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Display your logo
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 170.dp),
                contentAlignment = Alignment.Center
            ) {
                // The scale modifier reads the animated value, so the logo redraws on each
                // animation frame.
                Image(
                    painter = painterResource(id = R.drawable.ic_launcher_foreground),
                    contentDescription = "Logo",
                    modifier = Modifier.scale(scale.value)
                )
            }
            Row(
                modifier = Modifier
                    .padding(5.dp),
                verticalAlignment = Alignment.Bottom
            ) {

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "PT Sample Company is registered and supervised by BEOSIN, ABI, and Kominfo.",
                        color = Color.White, textAlign = TextAlign.Center
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 0.dp, top = 30.dp, end = 0.dp, bottom = 0.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.support_splash_screen),
                            contentDescription = null // No need for description in decorative images
                        )
                    }

                }
            }
        }
    }
}


@Composable
fun WebViewApp(url: String) {
    // Safe-drawing insets keep the web view clear of the system bars, since the activity draws
    // edge to edge.
    Column(modifier = Modifier.windowInsetsPadding(WindowInsets.safeDrawing)) {
        val context = LocalContext.current
        val state = rememberWebViewState(url)
        val navigator = rememberWebViewNavigator()
        // Takes the activity's CookieManager, so this composable expects to be hosted in
        // MainActivity.
        val cookieManager = (context as? MainActivity)?.cookieManager!!
        // Holds the previous page URL for the login-to-home check in onProgressChanged.
        var beforeUrl = ""
        // Keyed on the context so the client is built once rather than on every recomposition.
        val client = remember(context) {
            WebviewClient(cookieManager)
        }

        val savedCookie = FirebaseMessageClient.sharedPref.getString("cookies")
        val currentCookie = cookieManager.getCookie(url)

        // A saved cookie is restored only when one was stored and the manager has none for this
        // URL, so an existing session cookie is not overwritten.
        if (savedCookie != "" && currentCookie == null) cookieManager.setCookie(url, savedCookie)

        val chromeClient = remember(context) {
            object : AccompanistWebChromeClient() {
                /**
                 * Called many times while a page loads. Because beforeUrl is updated on every
                 * call, the check matches only on the first home-page progress call that directly
                 * follows a login-page call; later calls on home see home as the previous URL.
                 */
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)

                    // After the login page leads to the home page, copy the page's cookies into the cookie manager
                    if (view.url == "https://app.webapp.example/home" && beforeUrl == "https://app.webapp.example/login") {
                        // Posted to the view's thread. The script's result string from
                        // evaluateJavascript is stored as the cookie for the site root.
                        view.post {
                            view.evaluateJavascript("(function() { return document.cookie; })();") {
                                cookieManager.setCookie("https://app.webapp.example", it)
                            }
                        }
                    }
                    // The template turns a null url into the text "null", so beforeUrl is always a
                    // string.
                    beforeUrl = "${view.url}"
                }

                override fun onShowFileChooser(
                    view: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: WebChromeClient.FileChooserParams?
                ): Boolean {
                    (context as? MainActivity)?.filePathCallback = filePathCallback

                    // Null when no parameters were supplied.
                    val intent = fileChooserParams?.createIntent()
                    return try {
                        (context as? Activity)?.startActivityForResult(intent, 1121)
                        true
                    } catch (e: ActivityNotFoundException) {
                        // When no app can handle the picker intent, the callback is answered with
                        // null.
                        filePathCallback?.onReceiveValue(null)
                        false
                    }
                }
            }
        }

        // On creation, the view gets JavaScript, file access and a fixed user agent, and an object
        // named Android that page scripts can call is registered with the shared CookieManager.
        WebView(
            state = state,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            navigator = navigator,
            onCreated = {
                it.settings.javaScriptEnabled = true
                it.settings.allowFileAccess = true
                it.settings.userAgentString = "WebView-SampleApp/Android"
                it.addJavascriptInterface(JavascriptInterface(it, cookieManager), "Android")
            },
            client = client,
            chromeClient = chromeClient
        )
    }
}

@Composable
fun WebViewScreen(deepLinkURL: String?) {
    val url: String = "https://app.webapp.example"
    // The deep link is used only when its scheme and authority match the home URL. For example, a
    // path on the same host opens that path, while a link to another host, or one using http
    // instead of https, falls back to the home URL.
    val startURL = deepLinkURL?.takeIf { isSameOrigin(it, url) } ?: url

    RaldavelAppTheme {
        WebViewApp(startURL)
    }
}

/**
 * Compares scheme and encoded authority without regard to case. The authority includes any port
 * and user info, so a link that differs only by port fails the check.
 */
private fun isSameOrigin(candidate: String, base: String): Boolean {
    val target = Uri.parse(candidate)
    val home = Uri.parse(base)
    return target.scheme.equals(home.scheme, ignoreCase = true) &&
        target.encodedAuthority.equals(home.encodedAuthority, ignoreCase = true)
}
