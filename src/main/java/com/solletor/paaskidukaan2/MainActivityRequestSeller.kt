/*
 * Shows the seller's list of requests fetched from the server. onCreate puts up a loading dialog
 * the user cannot dismiss, wires the navigation drawer to the other seller screens, stores the
 * session id in mid, loads a banner ad, and schedules loadRequest 500 ms later. loadRequest posts
 * mid to the requestSeller endpoint through the shared Volley queue and turns each JSON entry into
 * a requestList row shown by requestAdapter. It closes the dialog on success, when the server's
 * error flag is set, when the JSON fails to parse, and on a network failure.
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

class MainActivityRequestSeller : AppCompatActivity() {
    /**
     * URL_SHOW_REQUEST_SELLER below reads URL_ROOT from this instance, so this property must be
     * declared first, because Kotlin runs property initializers in declaration order.
     */
    private val url = url()

    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var session: SessionManager
    lateinit var mRequestList: MutableList<requestList>
    lateinit var alertDialog: AlertDialog
    lateinit var mRequestListView: ListView
    lateinit var mAdView: AdView
    /**
     * Assigned in onCreate before the delayed load runs, since getParams reads it when the request
     * is sent; reading it earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var mid: String

    val URL_SHOW_REQUEST_SELLER = url.URL_ROOT + "requestSeller"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_request_seller)

        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.loading_dialog, null)

        val builder = AlertDialog.Builder(this, R.style.CustomDialog)
        builder.setView(view)
            .setTitle("Please wait")
        // show() builds and displays the dialog in one step. Turning off cancelling afterwards
        // means back presses and outside touches cannot close it, so only the callbacks in
        // loadRequest dismiss it.
        alertDialog = builder.show()
        alertDialog.setCancelable(false)

        session = SessionManager(applicationContext)

        drawer = findViewById<DrawerLayout>(R.id.drawerLayout24)
        navView = findViewById<NavigationView>(R.id.navView24)
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)

        drawer.addDrawerListener(toggle)
        // Matches the drawer indicator in the action bar to the drawer's current open or closed
        // state.
        toggle.syncState()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val gohome = Intent(application, MainActivityseller::class.java)
        val goAccountDetails = Intent(application, MainActivityAccountDetailsSeller::class.java)
        val goorders = Intent(application, MainActivityOrdersSeller::class.java)
        val gobuyers = Intent(application, MainActivityAddedBuyerSeller::class.java)
        // Points back at this same activity, so choosing requests1 starts a new copy on top of
        // this one.
        val gorequests = Intent(application, MainActivityRequestSeller::class.java)
        val gobalance = Intent(application, MainActivityBalanceSeller::class.java)
        val goanalytics = Intent(application, MainActivityAnalyticsSeller::class.java)
        val goofflineOrders = Intent(application, MainActivityShowOfflineOrders::class.java)
        val gotutorials = Intent(application, MainActivityTutorials::class.java)

        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home1 -> {
                    startActivity(gohome)
                }
                R.id.logout1 -> {
                    logoutUser()
                }
                R.id.yourBuyers ->{
                    startActivity(gobuyers)
                }
                R.id.orders1 ->{
                    // If the orders screen is already in the task, CLEAR_TOP removes the
                    // activities above it instead of stacking a second copy.
                    goorders.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(goorders)
                }
                R.id.accountDetails1 ->{
                    goAccountDetails.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(goAccountDetails)
                }
                R.id.balancePayements1 ->{
                    startActivity(gobalance)
                }
                R.id.requests1 ->{
                    startActivity(gorequests)
                }
                R.id.analyticsSeller ->{
                    startActivity(goanalytics)
                }
                R.id.offlineOrders1 ->{
                    goofflineOrders.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(goofflineOrders)
                }
                R.id.tutorial1 ->{
                    startActivity(gotutorials)
                }
                else -> {

                }
            }
            // Returning true marks the item as handled for every id, including ids that match no
            // branch.
            true
        }


        // mid is captured here, before checkLogin runs.
        mid = session.getId().toString()
        session.checkLogin()

        MobileAds.initialize(this) {}

        mAdView = findViewById(R.id.adView24)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        mRequestListView = findViewById(R.id.listVIewRequestSeller)
        mRequestList = ArrayList()
        // A Handler created without a Looper uses the current thread's looper, which is the main
        // thread in onCreate, so loadRequest runs there after 500 ms.
        Handler().postDelayed({
            loadRequest()
        },500)
    }

    private fun logoutUser() {
        session.LogoutUser()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes the home button press to open or close the drawer. Every other item
        // falls through to the default handling.
        if(toggle.onOptionsItemSelected(item)){
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadRequest(){
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, URL_SHOW_REQUEST_SELLER,
                Response.Listener { response ->
                    try {
                        val reader = JSONObject(response)

                        // getBoolean throws JSONException if the key is missing, and the catch
                        // below handles it.
                        val check = reader.getBoolean("error")

                        if (!check) {

                            val array: JSONArray = reader.getJSONArray("request")

                            // For an empty array the range 0..-1 has no values, so the list stays
                            // blank and the dialog is still dismissed.
                            for (i in 0..array.length() - 1){
                                val obj: JSONObject = array.getJSONObject(i)

                                val id = obj.getString("id")
                                val request = obj.getString("request")

                                val requestList = requestList(id, request)
                                mRequestList.add(requestList)
                                // A new adapter is built and assigned for every entry. With three
                                // entries, three adapters are created, and the last one shows all
                                // three rows.
                                val requestAdapter = requestAdapter(this@MainActivityRequestSeller, mRequestList)
                                mRequestListView.adapter = requestAdapter
                                mRequestListView.itemsCanFocus
                            }

                            alertDialog.dismiss()
                        } else {
                            val message = reader.getString("message")
                            Toast.makeText(
                                applicationContext,
                                message,
                                Toast.LENGTH_LONG
                            )
                                .show()
                            alertDialog.dismiss()
                        }
                    } catch (e: JSONException) {
                        // A missing key in any entry stops the loop at that point. Rows added
                        // before the failure stay in mRequestList.
                        e.printStackTrace()
                        alertDialog.dismiss()
                    }
                },
                Response.ErrorListener {
                    error -> Toast.makeText(
                    applicationContext,
                    error.message,
                    Toast.LENGTH_LONG
                )
                    .show()
                    alertDialog.dismiss()
                }){
                // Sends mid as a form field in the body of the POST.
                override fun getParams(): MutableMap<String,String>{
                    return HashMap<String, String>().apply {
                        put("mid",mid)
                    }
                }
            }

        // Because of the safe call, a null instance means nothing is queued, and the loading
        // dialog stays on screen.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
