/*
 * Lists the sellers the signed-in buyer has added and lets the buyer find a shop by phone number
 * and send it a request. onCreate shows a loading dialog, reads the member id from the session,
 * and wires the navigation drawer, the ad banner and the search button; after 500 ms it calls
 * loadSeller, which fills the list. A search runs searchSeller, then requestSeller shows the found
 * shop, and its button calls requestseller. All three calls go through the shared Volley queue and
 * share the alertDialog field: each step shows a new loading dialog in that field, and the
 * callbacks of the call that follows dismiss it.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import org.json.JSONException
import org.json.JSONObject

class MainActivityAddedSellerBuyer : AppCompatActivity() {

    /**
     * Each endpoint is built by appending a path to URL_ROOT from the url() object, so all three
     * requests go to the same root.
     */
    private val classUrl = url()
    val URL_SHOW_ADDED_SELLER = classUrl.URL_ROOT+"showAddedSeller"
    val URL_SEARCH_SELLER = classUrl.URL_ROOT+"searchSeller"
    val URL_SEND_REQUEST = classUrl.URL_ROOT+"sendRequestBuyer"

    lateinit var searchButton : Button
    /**
     * Member id taken from the session in onCreate; each of the three requests sends it as the
     * "mid" parameter.
     */
    lateinit var mid : String
    lateinit var session : SessionManager
    lateinit var mAdView : AdView
    /**
     * Loading dialog shared by every request; it is reassigned before each call, and that call's
     * callbacks dismiss whichever dialog the field holds at that moment.
     */
    lateinit var alertDialog: AlertDialog
    lateinit var mSellerListView : ListView
    /**
     * Backing list for the seller ListView; it is created empty in onCreate before the delayed
     * loadSeller can append to it.
     */
    lateinit var mSellerList : MutableList<addedUserList>

    //drawer menu variable
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var drawer : DrawerLayout
    lateinit var navView : NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_added_seller_buyer)

        // This first loading dialog covers the initial load and uses the CustomDialog style; it is
        // closed by loadSeller's callbacks.
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog)
            .setView(LayoutInflater.from(this).inflate(R.layout.loading_dialog, null))
            .setTitle("Please wait")
            .show()
        // Non-cancelable, so the user cannot dismiss it until a response or error arrives.
        alertDialog.setCancelable(false)


        session = SessionManager(applicationContext)
        // If getId returns null, Kotlin's toString on it gives the text "null", and that text is
        // what gets sent as mid.
        mid = session?.getId().toString()


        searchButton = findViewById(R.id.button55)

        // drawer elements
        drawer=findViewById(R.id.drawerLayout3)
        navView=findViewById(R.id.navView3)
        // The toggle is registered as a drawer listener and synced so the action-bar icon matches
        // the drawer state; onOptionsItemSelected forwards taps to it.
        toggle = ActionBarDrawerToggle(this,drawer,R.string.open,R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState();

        supportActionBar?.setDisplayHomeAsUpEnabled(true);


        // The intents are built once and reused on every menu tap; i5 targets this same activity,
        // so choosing yourSellers starts another instance of it.
        var i1 = Intent(application, MainActivityBuyer::class.java)
        var i2 = Intent(application, MainActivityAccountDetailsBuyer::class.java)
        var i3 = Intent(application, MainActivityOrdersBuyer::class.java)
        var i4 = Intent(application, MainActivityAddressBuyer::class.java)
        var i5 = Intent(application, MainActivityAddedSellerBuyer::class.java)
        var i6 = Intent(application, MainActivityRequestBuyer::class.java)
        var i7 = Intent(application, MainActivityBalanceBuyer::class.java)
        var i8 = Intent(application, MainActivityShowOfflineOrdersBuyer::class.java)
        var i9 = Intent(application, MainActivityTutorials::class.java)

        // The listener returns true for every item, so each tap is reported as handled, including
        // ids that match no branch.
        navView.setNavigationItemSelectedListener {
            when(it.itemId){
                R.id.home ->{
                    startActivity(i1)
                }
                R.id.accountDetails ->{
                    startActivity(i2)
                }
                R.id.yourAddresses ->{
                    startActivity(i4)
                }
                R.id.orders ->{
                    startActivity(i3)
                }
                R.id.offlineOrders ->{
                    startActivity(i8)
                }
                R.id.yourSellers ->{
                    startActivity(i5)
                }
                R.id.requests ->{
                    startActivity(i6)
                }
                R.id.balancePayements ->{
                    startActivity(i7)
                }
                R.id.tutorial ->{
                    startActivity(i9)
                }
                R.id.logout ->{
                    logoutUser()
                }
            }
            true
        }


        session?.checkLogin()

        MobileAds.initialize(this) {}
        mAdView = findViewById<AdView>(R.id.adView4)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)



        searchButton.setOnClickListener {

            val linf : LayoutInflater = LayoutInflater.from(this)
            val view : View = linf.inflate(R.layout.search_user,null)
            val builder : AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setView(view)
            builder.setTitle("Search Shops")
            val alert = builder.show()

            // Submit button of the search dialog: it closes the search dialog and puts up a fresh
            // loading dialog before the request, so searchSeller's callbacks have a dialog to
            // dismiss.
            view.findViewById<Button>(R.id.button57).setOnClickListener {

                alert.dismiss()

                alertDialog = AlertDialog.Builder(this)
                    .setView(LayoutInflater.from(this).inflate(R.layout.loading_dialog, null))
                    .setTitle("Please wait")
                    .show()
                alertDialog.setCancelable(false)

                // The phone number is sent exactly as typed, including an empty string.
                val mobile = view.findViewById<EditText>(R.id.editTextTextPersonName22)

                searchSeller(mobile.text.toString())

            }

            // Cancel button: it only closes the search dialog, and no request is made.
            view.findViewById<Button>(R.id.button58).setOnClickListener {

                alert.dismiss()

            }


        }

        mSellerListView = findViewById<ListView>(R.id.listViewAddedSeller)
        mSellerList = ArrayList()

        // Handler() binds to the looper of the thread running onCreate, the main thread, so
        // loadSeller starts there after a 500 ms delay.
        val handler = Handler()
        handler.postDelayed({

            loadSeller()
        }, 500)
    }

    /**
     * Posts mid and phone to the search endpoint. When "error" is false, it dismisses the loading
     * dialog and passes the returned sid and name to requestSeller. When "error" is true, it
     * toasts the server message. A JSON parse failure only dismisses the dialog. Any Volley error,
     * whatever its cause, shows "No internet connection".
     */
    private fun searchSeller(phone: String) {

        val stringRequest = object : StringRequest(Request.Method.POST, URL_SEARCH_SELLER,
            Response.Listener<String> { response ->

                try {

                    val jsonObject = JSONObject(response)
                    if (!jsonObject.getBoolean("error")) {

                        alertDialog.dismiss()

                        val shopName = jsonObject.getString("name")
                        val shopSid = jsonObject.getString("sid")

                        requestSeller(shopSid, shopName)

                    } else {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }

            },
            Response.ErrorListener { error ->


                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()


            })

        {
            override fun getParams(): Map<String, String>? {
                val params = HashMap<String, String>()
                params["mid"] =  mid.toString()
                params["phone"] = phone
                return params
            }
        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    /**
     * Reuses the seller_container1 layout to show the found shop's name, and relabels button21 as
     * the send button. Tapping it closes this dialog, shows a new loading dialog, and posts the
     * request for that sid.
     */
    private fun requestSeller(sid: String, name : String) {

    val linf : LayoutInflater = LayoutInflater.from(this)
    val view : View = linf.inflate(R.layout.seller_container1,null)
    val builder : AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setView(view)
    builder.setTitle("Send Request")
    val alert = builder.show()

    val name_tv = view.findViewById<TextView>(R.id.textView39)
    name_tv.text = name

    view.findViewById<Button>(R.id.button21).text = " Send Request"
    view.findViewById<Button>(R.id.button21).setOnClickListener {

        alert?.dismiss()

        alertDialog = AlertDialog.Builder(this)
            .setView(LayoutInflater.from(this).inflate(R.layout.loading_dialog, null))
            .setTitle("Please wait")
            .show()
        alertDialog.setCancelable(false)

        requestseller(sid)

    }
}

    /**
     * Posts mid and sid to the request endpoint. Both branches of the "error" flag toast the
     * server message and dismiss the loading dialog, so the user tells success from failure only
     * by the message text.
     */
    private fun requestseller(sid: String) {

        val stringRequest = object : StringRequest(Request.Method.POST, URL_SEND_REQUEST,
            Response.Listener<String> { response ->

                try {

                    val jsonObject = JSONObject(response)
                    if (!jsonObject.getBoolean("error")) {

                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                    else {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }

            },
            Response.ErrorListener { error ->


                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()


            })

        {
            override fun getParams(): Map<String, String>? {
                val params = HashMap<String, String>()
                params["mid"] = mid
                params["sid"] = sid
                return params
            }
        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    //menu methods
    private fun logoutUser()
    {
        session?.LogoutUser()
    }
    /**
     * The drawer toggle gets the first chance at the tap and returns true when it handled the home
     * icon; any other item falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (toggle.onOptionsItemSelected(item)){

            return true
        }
        return super.onOptionsItemSelected(item)
    }




    /**
     * Posts mid and expects an object with "error" and a "seller" array whose entries carry "sid"
     * and "seller". Each entry is appended to mSellerList as an addedUserList.
     */
    private fun loadSeller() {

        val stringRequest = object : StringRequest(Request.Method.POST, URL_SHOW_ADDED_SELLER,
            Response.Listener<String> { response ->

                try {

                    val jsonObject = JSONObject(response)
                    if (!jsonObject.getBoolean("error")) {


                        val sellers = jsonObject.getJSONArray("seller")

                        // The range runs from 0 to length minus 1. For an empty array it is 0..-1,
                        // so the loop body never runs, no adapter is set, and the list stays blank
                        // while the dialog is still dismissed.
                        for (i in 0..sellers.length()-1){

                            val sellerData = sellers.getJSONObject(i)

                            val sid = sellerData.getString("sid")
                            val seller = sellerData.getString("seller")

                            val addedUser = addedUserList(sid, seller)

                            mSellerList.add(addedUser)

                            // Inside this listener lambda, this refers to the activity. A new
                            // adapter over the same list is built on every pass, so after the last
                            // pass the view shows every entry; for example, three sellers produce
                            // three adapters, and the last one holds all three.
                            val sellerAdapter = addedSellerAdapter(this, mSellerList)

                            mSellerListView.adapter = sellerAdapter
                            mSellerListView.itemsCanFocus
                        }

                        // Dismissed only after the whole array is read, so the loading dialog
                        // covers the entire fill.
                        alertDialog.dismiss()

                    } else {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }

            },
            Response.ErrorListener { error ->


                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()


            })

        {
            override fun getParams(): Map<String, String>? {
                val params = HashMap<String, String>()
                params["mid"] =  mid.toString()
                return params
            }
        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
