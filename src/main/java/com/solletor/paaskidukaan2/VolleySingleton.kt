/*
 * Runs as the app's Application class: onCreate publishes it through the static instance, and the
 * request queue is built from the application context on first read. Callers enqueue requests
 * through instance and addToRequestQueue.
 */
package com.solletor.paaskidukaan2

import android.app.Application

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton : Application() {

    override fun onCreate() {
        super.onCreate()
        // Until the system calls onCreate, instance stays null, so instance?.addToRequestQueue
        // calls made before then do nothing.
        instance = this
    }

    // Created on first use and reused afterwards
    var requestQueue: RequestQueue? = null
        get() {
            if (field == null) {
                field = Volley.newRequestQueue(applicationContext)
            }
            return field
        }
        private set

    fun <T> addToRequestQueue(request: Request<T>) {
        request.tag = TAG
        requestQueue?.add(request)
    }

    companion object {

        private val TAG = VolleySingleton::class.java.simpleName

        @get:Synchronized var instance: VolleySingleton? = null
            private set
    }

}
