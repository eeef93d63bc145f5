// Stands in for the fused location provider (play-services-location), which is not served here
// and needs Google Play services at run time. It reads the device's LocationManager instead: the
// newest last known GPS or network fix, and updates from those providers forwarded to the callback.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    val lastLocation: Task<Location?>
        get() = Tasks.forResult(providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        val listener = object : LocationListener {
            var left = request.numUpdates
            override fun onLocationChanged(location: Location) {
                if (--left <= 0) manager.removeUpdates(this)
                callback.onLocationResult(LocationResult(location))
            }
        }
        for (provider in providers) {
            // Priority and interval are ignored. Both providers are asked at fastestInterval, and
            // numUpdates counts fixes from either provider.
            manager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener, looper ?: Looper.getMainLooper())
        }
    }
}

class LocationRequest {
    var priority = PRIORITY_HIGH_ACCURACY
    var interval = 3_600_000L
    var fastestInterval = 600_000L
    var numUpdates = Int.MAX_VALUE

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

class LocationResult internal constructor(val lastLocation: Location?)
