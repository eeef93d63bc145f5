// Stands in for the model types of Google Maps (see ../Maps.kt): positions, markers and the
// camera position a GoogleMap keeps.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)

class MarkerOptions {
    internal var position = LatLng(0.0, 0.0)
    internal var title: String? = null
    internal var snippet: String? = null
    internal var draggable = false

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String) = apply { this.title = title }
    fun snippet(snippet: String) = apply { this.snippet = snippet }
    fun draggable(draggable: Boolean) = apply { this.draggable = draggable }
}

class Marker internal constructor(options: MarkerOptions, private val shownOn: MutableList<Marker>) {
    var position = options.position
        internal set
    val title = options.title
    val snippet = options.snippet
    val isDraggable = options.draggable

    /**
     * This does nothing in this stub, unlike Google Maps, which opens the marker's info window.
     */
    fun showInfoWindow() {
    }

    fun remove() {
        shownOn.remove(this)
    }
}
