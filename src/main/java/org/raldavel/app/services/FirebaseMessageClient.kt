/*
 * Starts Firebase and asks for the messaging token, logging only whether it came. It also hands
 * out the preferences store that the web view classes use to keep the session's cookies.
 */
package org.raldavel.app.services

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import org.raldavel.app.utils.SharedPreferencesManager

object FirebaseMessageClient {
    const val TAG = "FirebaseMessageClient"

    /**
     * This is the single SharedPreferencesManager object, not a copy. Its init must have run
     * before any read or write.
     */
    val sharedPref = SharedPreferencesManager

    // Sets Firebase up from the app's google_* string resources and asks for the messaging token.
    fun init(context: Context) {
        FirebaseApp.initializeApp(context)
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.i(TAG, "messaging token: ${task.result}")
            } else {
                Log.w(TAG, "messaging token request failed", task.exception)
            }
        }
    }
}
