// Stands in for the initialization types of Google Mobile Ads (see ../Ads.kt): the listener that
// MobileAds.initialize calls once it is ready, and the status it hands over.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}

class InitializationStatus
