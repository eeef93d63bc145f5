/*
 * Shows one buyer's location on a Google map and offers navigation to it. onCreate shows a loading
 * dialog that cannot be cancelled, reads the ids from SessionManager, binds the views and asks for
 * the map asynchronously. onMapReady stores the map and only then calls loadBuyerLoc, which posts
 * both ids with Volley. A successful JSON reply fills the buyer and address text, overwrites the
 * shared lat and long fields and places a marker through moveMarket. The navigation button reads
 * lat and long only when tapped, so it uses whatever values the last successful reply left.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import org.json.JSONException
import org.json.JSONObject

class MapsActivityBuyerLocation : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap
    private  val classUrl=url()
    /**
     * Endpoint formed by appending the path to the root held by url().
     */
    val URL_SHOW_BUYER_LOC  =classUrl.URL_ROOT+"showBuyerLoc"
    lateinit var session: SessionManager
    lateinit var mid:String
    lateinit var cid:String
    lateinit var buyer:TextView
    lateinit var address:TextView
    lateinit var textDelivery:TextView
    lateinit var buttonDirection:Button
    lateinit var alertDialog:AlertDialog
    /**
     * Shared by the reply handler, which writes them, and the navigation button, which reads them;
     * they keep these start values until a successful reply arrives.
     */
    var lat:Double=10.0
    var long:Double=10.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps_buyer_location)
        val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        // The dialog is non-cancellable and is dismissed by every outcome of the request.
        alertDialog = AlertDialog.Builder(this,R.style.CustomDialog).setView(view).setTitle("Please wait").show()
        alertDialog.setCancelable(false)
        session = SessionManager(applicationContext)
        // toString turns a null id from the session into the text "null", which is then posted as
        // is.
        mid=session.getId().toString()
        cid=session.getSid().toString()

        buyer=findViewById(R.id.textView133)
        address=findViewById(R.id.textView134)
        buttonDirection=findViewById(R.id.button51)
        textDelivery=findViewById(R.id.textView144)

        textDelivery.text=session.getAmount()
        buttonDirection.setOnClickListener {
            // The URI is built at tap time from the current fields, e.g. lat 12.5 and long 77.25
            // give google.navigation:q=12.5,77.25&mode=l.
            val gmmIntentUri =
                Uri.parse("google.navigation:q=$lat,$long&mode=l")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Restricts the intent to the Google Maps app, so no other app is offered to handle
            // it.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }



    private  fun loadBuyerLoc(){

        val responseListener=Response.Listener<String>{response ->


            try{
                val obj=JSONObject(response)
                // A false error flag marks success; a true one comes with a message field that is
                // shown as a toast.
                if(!obj.getBoolean("error")) {
                    buyer.text=obj.getString("buyer")
                    address.text=obj.getString("address")

                   // Both values arrive as strings; a blank or non-numeric one throws JSONException.
                   lat= obj.getDouble("lat")
                    long= obj.getDouble("long")
                    // mMap is set, as the request is sent only from onMapReady.
                    moveMarket(lat,long)

                    alertDialog.dismiss()
                }
                else
                {
                    Toast.makeText(applicationContext,obj.getString("message"),Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()

                }
            }

            catch (e:JSONException)
            {
                e.printStackTrace()
                alertDialog.dismiss()
            }
        }



        // Every Volley failure, whatever its cause, shows this same toast and closes the dialog.
        val errorListener=Response.ErrorListener { error ->Toast.makeText(applicationContext,"No internet connection",Toast.LENGTH_LONG).show()
            alertDialog.dismiss()
        }


        // POST the merchant and customer ids to fetch the buyer's location

        val stringRequest=object:StringRequest(Method.POST,URL_SHOW_BUYER_LOC ,responseListener,errorListener)
        {
            // Volley calls getParams to form-encode the POST body, here with the keys mid and cid.
            override fun getParams(): MutableMap<String, String> {
                val params=HashMap<String,String>()
                params["mid"]=mid
                params["cid"]=cid
                return params
            }
        }

        // If the singleton instance is null, the request is not queued and the dialog stays open.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // The buyer's location is asked for only now, so its reply always finds the map.
        loadBuyerLoc()
    }

    /**
     * Adds a new marker on each call without removing earlier ones; the title reuses the buyer
     * text set just before, e.g. "B" gives "B Location".
     */
    private fun moveMarket(lati:Double,longi:Double)
    {
        val latLng= LatLng(lati,longi)
        val marker=MarkerOptions().position(latLng).title("${buyer.text} Location")
        mMap.addMarker(marker)
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,15f))
    }

}
