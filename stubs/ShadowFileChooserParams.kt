// Stand-in for the device's WebView provider, which is not rebuilt here: Robolectric has none, so
// WebChromeClient.FileChooserParams.parseResult, which hands the picker's result to the provider,
// reads it here instead: the chosen file's Uri on RESULT_OK, null on a cancel or no file.
// Registered for Robolectric in src/test/resources/robolectric.properties.
package stubs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {
    companion object {
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
            data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
    }
}
