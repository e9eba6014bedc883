// Stand-in for Firebase's FirebaseApp (Google services that can't be had here): the apps a host has
// initialised in this process; none until initializeApp is called, as in an app without a Firebase
// configuration.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val name: String) {

    /** Removes this app, so getApps no longer reports it. */
    fun delete() {
        synchronized(apps) { apps.remove(name) }
    }

    companion object {
        const val DEFAULT_APP_NAME = "[DEFAULT]"
        private val apps = linkedMapOf<String, FirebaseApp>()

        /** The default app; an app already initialised comes back as it is. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = synchronized(apps) {
            // Always creates the app; Firebase returns null when no options are in the resources.
            apps.getOrPut(DEFAULT_APP_NAME) { FirebaseApp(DEFAULT_APP_NAME) }
        }

        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.values.toList() }
    }
}
