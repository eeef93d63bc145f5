/*
 * Lets the user place a draggable marker on a map and send that position, with two typed address
 * lines, to a server as their saved address. onCreate requests location permission and calls
 * getLastLocation. That method sets currentLocation from the cached fix, from a one-shot fresh
 * fix, or from fixed fallback coordinates, and only then asks the map fragment for its map.
 * onMapReady places the marker through moveMarket, which records lati and long, and every drag end
 * repeats that step. The save button shows a blocking dialog and posts the fields with Volley; a
 * success reply opens the seller or buyer home screen chosen by the session category.
 */
package com.solletor.paaskidukaan2

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.IOException
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own map callback, so every getMapAsync(this) call routes back into
 * onMapReady.
 */
class MapsActivity : AppCompatActivity(), OnMapReadyCallback {
    private lateinit var mMap: GoogleMap
    lateinit var address1:EditText
    lateinit var address2:EditText
    lateinit var addressText:TextView
    lateinit var button:Button
    /**
     * mid and category are read once from the session in onCreate and sent with every save
     * request; category also picks the screen opened after a successful save.
     */
    lateinit var mid:String
    lateinit var category:String
    lateinit var alertDialog: AlertDialog
    /**
     * Every path that calls getMapAsync assigns this first, because onMapReady reads it at once.
     */
    lateinit var currentLocation: Location
    lateinit var buttonActionNav:FloatingActionButton
    lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    lateinit var locationRequest: LocationRequest
    private val classUrl = url()
    /**
     * The endpoint is built from the url() root plus "addAddress", so it changes only if that root
     * changes.
     */
    val URL_ADD_ADDRESS = classUrl.URL_ROOT + "addAddress"
    /**
     * These hold the marker position as decimal strings, for example 28.7 becomes "28.7", ready to
     * send as form values.
     */
    lateinit var lati:String
    lateinit var long:String
    lateinit var value:String
    lateinit var session:SessionManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        session = SessionManager(applicationContext)
        address1 = findViewById(R.id.editTextTextPersonName11)
        address2 = findViewById(R.id.editTextTextPersonName12)
        addressText = findViewById(R.id.textView77)
        button = findViewById(R.id.button37)
        buttonActionNav = findViewById(R.id.floatingActionButton2)
        // toString turns a missing session value into the text "null", so the id field is always
        // filled.
        mid = session.getId().toString()

        category= session.getMainCategory().toString()

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        Log.d(
            "Debug:", CheckPermission().toString()
        )
        Log.d("Debug:", isLocationEnabled().toString())
        // The permission prompt is shown before the first location attempt. If permission is still
        // missing, getLastLocation asks again, and onRequestPermissionsResult restarts the lookup
        // once the user answers.
        RequestPermission()
        getLastLocation()
        // Each tap repeats the whole lookup, so the map gets another ready callback and the marker
        // jumps back to the device position.
        buttonActionNav.setOnClickListener {
            getLastLocation()
        }
        button.setOnClickListener {
            // lati and long are assigned only in moveMarket, so saving waits for the first marker.
            if (!this::lati.isInitialized) {
                Toast.makeText(this, "Please get your location first", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // The dialog cannot be cancelled, so only addAddress's listeners close it.
            val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog,null)
            alertDialog = AlertDialog.Builder(this,R.style.CustomDialog)
                .setView(view).setTitle("Please wait").show()
            alertDialog.setCancelable(false)
            // address3 carries addressText's current text, which moveMarket resets to a single
            // space on every marker move.
            addAddress(address1.text.toString(),address2.text.toString(),addressText.text.toString(),lati,long)
        }
    }

    fun getLastLocation() {
        if (CheckPermission()) {
            if (isLocationEnabled()) {
                // A failed task or a null last location, for example right after a reboot, falls
                // through to a one-shot fresh request.
                fusedLocationProviderClient.lastLocation.addOnCompleteListener { task ->
                    var location: Location? = if (task.isSuccessful) task.result else null
                    if (location == null) {
                        NewLocationData()
                    } else {
                        Log.d("Debug:", "Your Location:" + location.longitude)
                        currentLocation = location
                        val supportMapFragment =
                            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
                        supportMapFragment.getMapAsync(this)
                    }
                }
            } else {
                Toast.makeText(this, "Please Turn on Your device Location", Toast.LENGTH_SHORT)
                    .show()
                // With location services off, the map still opens, centred on the fixed
                // coordinates 28.7, 77.1 instead of the device.
                currentLocation = Location("dummyProvider");
                currentLocation.setLatitude(28.7);
                currentLocation.setLongitude(77.1);
                val supportMapFragment =
                    supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
                supportMapFragment.getMapAsync(this)
            }
        } else {
            RequestPermission()
        }
    }

    fun NewLocationData() {
        // The request asks for a single high-accuracy fix with no waiting between updates, because
        // numUpdates is 1. After the first result the fused client stops calling locationCallback.
        locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 0
        locationRequest.fastestInterval = 0
        locationRequest.numUpdates = 1
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // Looper.myLooper() is the calling thread's looper; here that is the main thread, so the
        // callback can touch views and fragments.
        fusedLocationProviderClient!!.requestLocationUpdates(
            locationRequest, locationCallback,
            Looper.myLooper()
        )
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // A result with no location returns early, leaving currentLocation untouched and the
            // map not requested.
            var lastlocation: Location = locationResult.lastLocation ?: return
            Log.d("Debug:", "your last last location: " + lastlocation.longitude)
            currentLocation = lastlocation
            val supportMapFragment =
                supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            supportMapFragment.getMapAsync(this@MapsActivity)
        }
    }

    fun CheckPermission(): Boolean {
        //this function will return a boolean
        //true: if we have permission
        //false if not
        if (
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }

        return false
    }

    fun RequestPermission() {
        //this function asks the user for the location permissions
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            1000
        )
    }

    fun isLocationEnabled(): Boolean {
        //this function will return to us the state of the location service
        //if the gps or the network provider is enabled then it will return true otherwise it will return false
        var locationManuger = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either the GPS or the network provider being on is enough.
        return locationManuger.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManuger.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        if (requestCode == 1000) {
            // Only the first result, which belongs to coarse location, is checked. An empty array,
            // as when the prompt is dismissed, takes the fallback branch.
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Debug", "You have permission")
                getLastLocation()
            } else {
                // A refused permission falls back to the same fixed coordinates as the
                // location-off branch, so the user can still drag the marker by hand.
                currentLocation = Location("dummyProvider");
                currentLocation.setLatitude(28.7);
                currentLocation.setLongitude(77.1);
                val supportMapFragment =
                    supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
                supportMapFragment.getMapAsync(this)
            }
        }
    }

    var currentMarker: Marker? = null
    /**
     * This can run more than once, once per getMapAsync call, and each run places a fresh marker
     * and registers the drag listener again.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        mMap = googleMap
        val currentLatLong = LatLng(currentLocation.latitude, currentLocation.longitude)
        moveMarket(currentLatLong)

        googleMap.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {

            }

            override fun onMarkerDrag(marker: Marker) {

            }

            // Only the end of a drag is handled. The marker is rebuilt at its dropped position, so
            // lati and long always follow the last drop.
            override fun onMarkerDragEnd(marker: Marker) {
                Log.d("====", "latitude : " + marker.position.latitude)
                val draggedMarkerLatLng = LatLng(marker.position.latitude, marker.position.longitude)
                moveMarket(draggedMarkerLatLng)
            }
        })

    }

    private fun moveMarket(latLng: LatLng) {

        // Removing the previous marker keeps at most one marker on the map, which is the one whose
        // position is saved.
        if (currentMarker != null) {
            currentMarker?.remove()
        }

        val markerOptions = MarkerOptions()
            .position(latLng)
            .title("I am here")
            .snippet("Press and hold the marker to move")
            .draggable(true)
        addressText.text = " "
        lati = latLng.latitude.toString()
        long = latLng.longitude.toString()
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))
        // The second camera call also zooms to level 15 around the same point, so the view ends
        // centred on the marker.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        currentMarker = mMap.addMarker(markerOptions)
        currentMarker?.showInfoWindow()
    }
    /**
     * The parameters lati and long shadow the fields of the same names, so getParams sends the
     * values captured when the button was pressed.
     */
    private fun addAddress(address1: String, address2:String,address3:String,lati:String,long:String) {

        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, URL_ADD_ADDRESS,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    // The server reply must be a JSON object with a boolean "error" and a string
                    // "message". A reply missing either key throws JSONException and ends in the
                    // catch below.
                    if (!obj.getBoolean("error")) {
                        alertDialog?.dismiss()
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        // Only category "S" leads to the seller screen; any other value, including
                        // "null", opens the buyer screen.
                        if(category=="S"){
                            val intent = Intent(application, MainActivityseller::class.java)
                            startActivity(intent)
                        }else{
                            val intent = Intent(application, MainActivityBuyer::class.java)
                            startActivity(intent)
                        }

                    }else {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        alertDialog?.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A malformed reply only closes the dialog, with no toast, so the user sees no
                    // message.
                    alertDialog?.dismiss()
                }
            },
            Response.ErrorListener { volleyError -> Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                alertDialog?.dismiss()
            }) {
            override fun getParams(): Map<String, String>? {
                // Volley sends this map as form-encoded POST fields; the keys are the names the
                // server reads.
                val params = HashMap<String, String>()
                params["mid"] = mid
                params["category"] = category
                params["address1"] = address1
                params["address2"] = address2
                params["address3"] = address3
                params["lati"] = lati
                params["long"] = long
                return params
            }
        }

        val instance = VolleySingleton.instance
        // If the instance is null, the request is silently never sent and the dialog stays
        // open.
        instance?.addToRequestQueue(stringRequest)

    }
    private fun getTheAddress(latitude: Double, longitude: Double): String {
        val geocoder: Geocoder
        var addresses: List<Address>
        geocoder = Geocoder(this, Locale.getDefault())
        try {
            addresses = geocoder.getFromLocation(
                latitude,
                longitude,
                1
            )!! // 1 num of possible location returned
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }

        return addresses[0].getAddressLine(0)

    }

}
