// Stands in for Google Maps (play-services-maps), which is not served here and needs Google Play
// services to render. The fragment shows a plain light view and, once resumed, hands its GoogleMap
// to getMapAsync callbacks. The map keeps its markers and camera position, and calls the marker
// drag listener when the user drags a marker: tests act as the user with dragMarker(marker, to).
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()
    private val waiting = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(0xFFE8E4DC.toInt()) }

    override fun onResume() {
        super.onResume()
        handOver()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        waiting.add(callback)
        if (isResumed) Handler(Looper.getMainLooper()).post { handOver() }
    }

    private fun handOver() {
        val ready = waiting.toList()
        waiting.clear()
        ready.forEach { it.onMapReady(map) }
    }
}

class GoogleMap internal constructor() {
    private val shown = ArrayList<Marker>()
    val markers: List<Marker> get() = shown
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    private var markerDragListener: OnMarkerDragListener? = null

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options, shown)
        shown.add(marker)
        return marker
    }

    fun animateCamera(update: CameraUpdate) {
        // The camera moves at once here, with no animation, unlike Google Maps, which animates the
        // move.
        cameraPosition = CameraPosition(update.target, update.zoom ?: cameraPosition.zoom)
    }

    fun setOnMarkerDragListener(listener: OnMarkerDragListener?) {
        markerDragListener = listener
    }

    /** The user presses and holds a draggable marker, moves it and drops it at [to]. */
    fun dragMarker(marker: Marker, to: LatLng) {
        if (!marker.isDraggable) return
        markerDragListener?.onMarkerDragStart(marker)
        marker.position = to
        markerDragListener?.onMarkerDrag(marker)
        markerDragListener?.onMarkerDragEnd(marker)
    }

    interface OnMarkerDragListener {
        fun onMarkerDragStart(marker: Marker)
        fun onMarkerDrag(marker: Marker)
        fun onMarkerDragEnd(marker: Marker)
    }
}

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
