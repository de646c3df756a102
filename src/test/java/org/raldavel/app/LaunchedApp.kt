/*
 * Takes the launch intent the package manager gives for this app and adds the extras only when
 * they are given. It then drives the named activity through create, start and resume with
 * Robolectric's setup. runFor advances the main looper in 100 ms steps and draws before each step.
 * webView searches the view tree depth first and returns null while no WebView is shown.
 */
package org.raldavel.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Launches the manifest's launcher activity as Android does, with the given launch extras. */
class LaunchedApp(splash: Boolean? = null, deeplinkUrl: String? = null) {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The !! fails the launch when the manifest declares no launcher activity.
     */
    private val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply {
        splash?.let { putExtra("splash", it) }
        deeplinkUrl?.let { putExtra("deeplink_url", it) }
    }

    @Suppress("UNCHECKED_CAST")
    private val controller = Robolectric.buildActivity(
        Class.forName(intent.component!!.className) as Class<Activity>, intent
    ).setup()
    val activity: Activity get() = controller.get()

    /** Lets the main looper run for that long, drawing the screen as Android would between frames. */
    fun runFor(millis: Long): LaunchedApp {
        val looper = shadowOf(Looper.getMainLooper())
        // Only whole 100 ms steps run. runFor(3500) makes 35 steps, while runFor(150) makes one
        // and drops the last 50 ms. The closing idle runs only what is already due.
        for (step in 0 until millis / 100) {
            screen()
            looper.idleFor(Duration.ofMillis(100))
        }
        screen()
        looper.idle()
        return this
    }

    fun screen(): Bitmap {
        val view = activity.window.decorView
        // Before layout the view can measure 0 by 0, and a bitmap needs at least one pixel each
        // way.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun webView(): WebView? = find(activity.window.decorView)

    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
}
