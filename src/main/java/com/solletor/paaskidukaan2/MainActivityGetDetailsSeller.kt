/*
 * Collects a seller's store name, store type, address and a device location fix, then posts them
 * to the server's addSellerDetails endpoint. onCreate binds the views and reads the seller id from
 * the session. The location button creates the fused location client and reads the last known
 * location, asking for fine-location permission first if it is not granted. A non-null fix fills
 * latitude and longitude, which the submit path needs before it builds a Volley POST with form
 * parameters and queues it on the shared singleton.
 */
package com.solletor.paaskidukaan2

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import org.json.JSONException
import org.json.JSONObject

class MainActivityGetDetailsSeller : AppCompatActivity() {

    /**
     * Seller id read from the session in onCreate and sent as the "mid" parameter.
     */
    lateinit var mid: String
    private val classUrl = url()
    /**
     * Built once when the activity is constructed, by appending the path to URL_ROOT.
     */
    val URL_ADD_DETAILS_SELLER = classUrl.URL_ROOT + "addSellerDetails"
     val requestPermissionCode = 1
     /**
      * Holds the most recent fix and stays null when the provider has none.
      */
     var mLocation: Location? = null
    /**
     * Assigned only in the location button's listener, so getLastLocation must not run before that
     * click.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Latitude and longitude are always assigned together in the same branch, so checking latitude
     * alone covers both.
     */
    lateinit var longitude: String
    lateinit var latitude: String


    lateinit var session: SessionManager
    lateinit var sellerName: EditText
    lateinit var sellerType: Spinner
    lateinit var sellerAddress: EditText
    lateinit var buttonSubmit: Button
     lateinit var buttonLocation:Button
     lateinit var textLocation:TextView







    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_get_details_seller)
        session = SessionManager(applicationContext)
        mid = session.getId().toString()
       sellerAddress=findViewById<EditText>(R.id.sellerAddress)
        sellerName=findViewById<EditText>(R.id.sellerName)
        sellerType=findViewById<Spinner>(R.id.sellerType)
        buttonSubmit=findViewById(R.id.button22)
        buttonLocation=findViewById(R.id.button23)
        textLocation=findViewById(R.id.textView40)



        buttonSubmit.setOnClickListener {

           addSellerDetails()
        }

        buttonLocation.setOnClickListener {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            getLastLocation()
        }




    }


    fun getLastLocation(){
        // Only fine location is checked; if it is not granted, no location is read on this click.
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission()

        } else  {

            // lastLocation can deliver null when there is no recent fix; then nothing is assigned
            // or shown.
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                mLocation = location
                if (location != null) {
                    // Stored as decimal-degree strings, for example 28.6139 becomes "28.6139".
                    latitude = mLocation!!.latitude.toString()
                    longitude= mLocation!!.longitude.toString()
                    textLocation.setText(longitude)

                }
            }

        }
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),requestPermissionCode)
        recreate()

    }

    private fun addSellerDetails() {
        // Field values are captured here, before the request is queued
        val Mid = mid
        val Name = sellerName.text.toString()
        val Type = sellerType.selectedItem.toString()
        val Address = sellerAddress.text.toString()
        // latitude and longitude are lateinit and only set by a non-null location fix, so Submit
        // waits for one.
        if (!this::latitude.isInitialized) {
            Toast.makeText(applicationContext, "Please get your location first", Toast.LENGTH_LONG).show()
            return
        }
        val Latitude = latitude
        val Longitude = longitude
        val url = URL_ADD_DETAILS_SELLER
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, url, Response.Listener { response ->
                try {
                    val obj: JSONObject = JSONObject(response)
                    // If "error" is absent, getBoolean throws JSONException, which is only printed
                    // below and shows no toast.
                    if (!obj.getBoolean("error")) {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        // On success the app moves to the seller screen; this activity stays on
                        // the back stack.
                        val intent = Intent(application, MainActivityseller::class.java)
                        startActivity(intent)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()


                }

            }, Response.ErrorListener { error ->
                Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            }) {
                // Volley calls this while building the body, so it uses the values captured at
                // submit time, not later edits.
                protected override fun getParams(): Map<String, String>? {
                    val params: MutableMap<String, String> = HashMap()
                    params["mid"] = Mid
                    params["storeName"] = Name
                    params["storeType"] = Type
                    params["storeAddress"] = Address
                    params["latitude"] = Latitude
                    params["longitude"] = Longitude
                    return params
                }
            }
        // If the singleton instance is null, the request is not queued and no message is shown.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

}
