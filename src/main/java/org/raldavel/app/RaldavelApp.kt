/*
 * Application entry that initializes shared preferences and then the Firebase messaging client
 * when the process starts; an exception in either step is logged instead of crashing startup.
 */
package org.raldavel.app

import android.app.Application
import android.util.Log
import org.raldavel.app.services.FirebaseMessageClient
import org.raldavel.app.utils.SharedPreferencesManager

class RaldavelApp : Application() {
    companion object{
        const val TAG = "RaldavelApp"
    }

    override fun onCreate() {
        super.onCreate()
        try {
            startingApps()
        } catch (e: Exception){
            Log.e(TAG, e.stackTraceToString())
        }
    }

    private fun startingApps() {
        Log.i(TAG, "=== starting app ===")
        SharedPreferencesManager.init(this)
        FirebaseMessageClient.init(this)
    }

}
