/*
 * Fixed app-wide settings: site and API base addresses, device type and user agent, plus device
 * name and OS version read from Build when the object loads.
 */
package org.raldavel.app.constants

import android.os.Build

object config {

    const val BaseURL = "https://app.appvendor.example"

    var BaseAPI = "https://api.appvendor.example"

    const val DeviceType = "Android"

    const val UserAgent = "WebView-RaldavelApp/Android"

    val DeviceName = Build.MANUFACTURER + "/" + Build.DEVICE + "/" + Build.MODEL

    val OsVersion = Build.VERSION.RELEASE


}
