package org.raldavel.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import org.raldavel.app.ui.theme.RaldavelAppTheme

class MainActivity : ComponentActivity() {

    companion object {
        const val TAG = "MainActivity"
    }

    lateinit var cookieManager: CookieManager
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    val REQUEST_CODE_PERMISSIONS = 101
    val REQUIRED_PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.POST_NOTIFICATIONS
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Defaults to true, so a plain launch without the extra shows the splash.
        val ShowSplashScreen = intent.getBooleanExtra("splash",true)
        // Null when the launching intent carries no deeplink_url extra.
        val deepFromNotificationURL = intent.getStringExtra("deeplink_url")
        cookieManager = CookieManager.getInstance()

        // Runs before super.onCreate and setContent, because the splash screen library needs it
        // before content is set.
        installSplashScreen()
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
        )
        super.onCreate(savedInstanceState)

        setContent {
            RaldavelAppTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.onPrimary
                ) {
                    Navigation(
                        isShow_Splash_Screen = ShowSplashScreen,
                        deepFromNotificationURL = deepFromNotificationURL
                    )
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Checks every required permission afresh rather than grantResults, so one missing
            // permission shows the toast.
            if (!allPermissionsGranted()) {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show()
            }
        }
    }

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
        // Only request code 1121 is treated as a file chooser result.
        if (requestCode == 1121) {
            // Yields null on cancel, and passing that on still completes the pending WebView
            // chooser request.
            val result = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            Log.d(TAG, result.toString())
            filePathCallback?.onReceiveValue(result)
            // Cleared so a later result cannot answer the same request twice.
            filePathCallback = null
        }
    }
}
