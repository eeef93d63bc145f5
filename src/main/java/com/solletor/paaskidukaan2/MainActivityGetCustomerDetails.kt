/*
 * Collects a customer's typed address and device location, then posts them with the session id to
 * the server's addCustomerDetails endpoint. The Location button creates the fused location client
 * and reads the last known fix into the latitude and longitude strings. If fine-location
 * permission is missing, it asks for permission instead. Submit sends nothing until latitude has
 * been set, then queues a Volley POST built from those strings, the address field and mid.
 */
package com.solletor.paaskidukaan2

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import org.json.JSONException
import org.json.JSONObject

class MainActivityGetCustomerDetails : AppCompatActivity() {

    lateinit var buttonLocation: Button
    lateinit var buttonSubmit: Button
    lateinit var customerAddress: EditText
    lateinit var latitude: String
    lateinit var longitude: String
    var mLocation: Location? = null
    lateinit var mid: String
    lateinit var session: SessionManager
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * The endpoint is URL_ROOT with the path appended, so URL_ROOT must end with a separator.
     */
    private val classUrl = url()
    val URL_ADD_CUSTOMER_DETAILS =
        classUrl.URL_ROOT + "addCustomerDetails"
    /**
     * This request code goes to requestPermissions.
     */
    val RequestPermissionCode = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_get_customer_details)
        buttonLocation = findViewById(R.id.buttonLocation1)
        buttonSubmit = findViewById(R.id.buttonSubmit1)
        customerAddress = findViewById(R.id.editTextTextAddress1)
        session = SessionManager(applicationContext)
        mid = session.getId().toString()
        buttonLocation.setOnClickListener(View.OnClickListener {
            // The client is created only here, so getLastLocation must not run before this click
            // handler.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            getLastLocation()
        })
        buttonSubmit.setOnClickListener(View.OnClickListener { addSellerDetails() })
    }

    fun getLastLocation() {

        //---check for permission---
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without permission no location is read on this tap; the user taps Location again
            // after granting it.
            requestPermission()
        } else
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                mLocation = location
                // lastLocation can deliver null when no cached fix exists; latitude then stays
                // unset and Submit keeps refusing.
                if (mLocation != null) {
                    // Both strings are assigned together, so an initialized latitude implies
                    // longitude is set too.
                    latitude = mLocation!!.latitude.toString()
                    longitude = mLocation!!.longitude.toString()
                }
            }

    }


    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            RequestPermissionCode
        )
        // The activity is rebuilt right after the permission request is issued.
        recreate()
    }

    private fun addSellerDetails() {
        val address = customerAddress.getText().toString()
        // Submit needs a location, stored only once the Location button has produced a non-null fix.
        if (!this::latitude.isInitialized) {
            Toast.makeText(applicationContext, "Please get your location first", Toast.LENGTH_LONG).show()
            return
        }
        // Local copies are captured by getParams, which Volley calls later when it builds the
        // body.
        val latitude: String = this.latitude
        val longitude: String = this.longitude
        val mid = mid
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, URL_ADD_CUSTOMER_DETAILS,
            Response.Listener { response ->
                try {
                    //Creating a json object of the response String
                    val obj = JSONObject(response)
                    // If "message" is missing, getString throws before any toast. If only "error"
                    // is missing, the toast shows and no navigation happens.
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG)
                        .show()
                    // Only a reply whose "error" flag is false opens the buyer screen; otherwise the
                    // message is shown and the screen stays.
                    if (!obj.getBoolean("error")) startActivity(Intent(application, MainActivityBuyer::class.java))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener {
                // Every Volley error, including a server error status, shows this same text.
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG)
                    .show()
            }) {
            // The four entries become the form-encoded POST body.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["customerAddress"] = address
                params["latitude"] = latitude
                params["longitude"] = longitude
                params["mid"] = mid
                return params
            }
        }
        // If the instance is null, the request is silently dropped.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
