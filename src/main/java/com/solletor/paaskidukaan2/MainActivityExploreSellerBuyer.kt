/*
 * Lists sellers the logged-in buyer can explore, fetched from the server and shown in a ListView.
 * onCreate shows a non-cancellable loading dialog, sets up the navigation drawer and its
 * destination Intents, reads the buyer id from SessionManager, loads a banner ad and then
 * schedules exploreSellers half a second later. exploreSellers posts the buyer id with Volley,
 * turns each returned seller into a sellerList1 row in the shared mSellerList and binds that list
 * through sellerAdapter1. Every response branch (success, server error flag, malformed JSON or
 * network failure) dismisses the dialog, since the user cannot close it.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.ListView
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

class MainActivityExploreSellerBuyer : AppCompatActivity() {
    //Drawer
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var session: SessionManager
    //buyer id
    lateinit var mid: String
    //Progress Dialog
    lateinit var alertDialog: AlertDialog
    /**
     * The explore endpoint below is built when the activity object is constructed, by appending
     * the exploreSellers path to this instance's URL_ROOT.
     */
    private val classUrl = url()
    //url
    val URL_EXPLORE_SELLERS_BUYER = classUrl.URL_ROOT+"exploreSellers"
    //ListViews
    lateinit var mSellerListView: ListView
    /**
     * Backs the list view; exploreSellers appends one entry per seller in the response.
     */
    lateinit var mSellerList: MutableList<sellerList1>
    //Admob
    lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_explore_seller_buyer)

        //Progress Dialog
        val pDialog = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        val mBuilder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomDialog)
            .setView(pDialog)
            .setTitle("Please wait")
        //show dialog
        alertDialog = mBuilder.show()
        // Not cancellable, so the dialog stays up until a branch in exploreSellers dismisses it.
        alertDialog.setCancelable(false)

        //Session Manager
        session = SessionManager(applicationContext)

        //Drawer
        //getting id of drawerlayout
        drawer = findViewById(R.id.drawerLayout2)
        navView = findViewById(R.id.navView2)

        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        //enable action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val home: Intent = Intent(
            application,
            MainActivityBuyer::class.java
        )

        val accountDetails: Intent = Intent(
            application,
            MainActivityAccountDetailsBuyer::class.java
        )
        val orders: Intent = Intent(
            application,
            MainActivityOrdersBuyer::class.java
        )
        val address: Intent = Intent(
            application,
            MainActivityAddressBuyer::class.java
        )
        val sellers: Intent = Intent(
            application,
            MainActivityAddedSellerBuyer::class.java
        )
        val requests: Intent = Intent(
            application,
            MainActivityRequestBuyer::class.java
        )
        val balance: Intent = Intent(
            application,
            MainActivityBalanceBuyer::class.java
        )
        val orderHistory : Intent = Intent(application,MainActivityShowOfflineOrdersBuyer::class.java)
        val tutorial: Intent = Intent(
            application,
            MainActivityTutorials::class.java
        )
        // Every tap returns true, so the item counts as handled even when its id matches no
        // branch; logout calls SessionManager rather than starting an activity.
        navView.setNavigationItemSelectedListener {

            when (it.itemId) {
                R.id.home->startActivity(home)
                R.id.yourSellers->startActivity(sellers)
                R.id.balancePayements->startActivity(balance)
                R.id.orders->startActivity(orders)
                R.id.yourAddresses -> startActivity(address)
                R.id.requests->startActivity(requests)
                R.id.accountDetails->startActivity(accountDetails)
                R.id.logout->{
                    logoutUser()
                }
                R.id.tutorial->startActivity(tutorial)
                R.id.offlineOrders->startActivity(orderHistory)

            }
            true
        }
        //getting buyer id
        mid = session.getId().toString()
        session.checkLogin()
        //Admob
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView10)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        //getting list view id
        mSellerListView = findViewById(R.id.listViewExploreSeller)
        //init arraylist
        mSellerList = ArrayList()
        // The 500 ms delay posts the fetch to this thread's message queue, so it runs after
        // onCreate has set up the dialog, mid and the list view.
        Handler().postDelayed({
            exploreSellers()
        },500)

    }
    private fun logoutUser() {
        session.LogoutUser()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //let the drawer toggle handle the home button first
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    private fun exploreSellers(){

        // Volley delivers both listeners on the main thread, which lets them touch the list view,
        // show toasts and dismiss the dialog directly.
        val stringRequest = object : StringRequest(
            Request.Method.POST, URL_EXPLORE_SELLERS_BUYER,
            Response.Listener { s ->
                try {
                    val obj  = JSONObject(s)
                    // The expected reply is an object with a boolean error flag and, on success, a
                    // sellers array whose items carry sid, seller and button strings; any missing
                    // key throws JSONException and lands in the catch below.
                    if (!obj.getBoolean("error")){
                        val array : JSONArray  = obj.getJSONArray("sellers")
                        for (i in 0 until array.length()){
                            val sellerObject : JSONObject = array.getJSONObject(i)
                            val sid : String = sellerObject.getString("sid")
                            val seller : String = sellerObject.getString("seller")
                            val requestStatus : String = sellerObject.getString("button")
                            val sellerRow : sellerList1 = sellerList1(sid,seller,requestStatus)
                            mSellerList.add(sellerRow)
                            // The adapter is rebuilt and reattached after each row is added, so a
                            // reply with two sellers binds the view twice and it ends up showing
                            // both.
                            val adapter : sellerAdapter1 = sellerAdapter1(this,mSellerList)
                            mSellerListView.adapter = adapter
                            mSellerListView.itemsCanFocus

                        }
                        alertDialog.dismiss()
                    }else{
                        // With the error flag true, the server's message is shown and the list
                        // stays unchanged.
                        Toast.makeText(applicationContext,obj.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener {
                // Any Volley failure, including HTTP error statuses and timeouts, is reported with
                // this same text.
                Toast.makeText(applicationContext,"No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {
            // Volley sends these pairs as the form-encoded POST body; the buyer id under the key
            // mid is the only parameter.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                return params
            }
        }

        // If VolleySingleton.instance is null, the ?. call skips queuing, no request is made and
        // the loading dialog stays up.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

}
