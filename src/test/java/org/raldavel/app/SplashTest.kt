package org.raldavel.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Test
    fun splashLeadsToTheWebViewOnTheHomeUrl() {
        val app = LaunchedApp().runFor(1000)
        assertNull(app.webView())
        app.runFor(3500)
        assertEquals("https://app.webapp.example", shadowOf(app.webView()).lastLoadedUrl)
    }
}
