/*
 * Shows the logged-in seller's orders with customer, time, total and profit. onCreate puts up a
 * wait dialog that cannot be cancelled, reads the seller id from the session, wires the navigation
 * drawer and the banner ad, then schedules loadOrders half a second later on the main looper.
 * loadOrders posts that id to the showOrdersAnalysis op through the shared Volley queue. It turns
 * each returned order into an orderList2 row for the list view. Each response branch dismisses the
 * dialog, so the dialog and the list fields must be set before the delayed call runs.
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

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

import org.json.JSONException
import org.json.JSONObject

/**
 * Seller screen listing the seller's orders with the profit made on each.
 */
class MainActivityAnalyticsSeller : AppCompatActivity() {

    /**
     * Created in onCreate before any request and dismissed only from loadOrders' response
     * handlers.
     */
    lateinit var alertDialog: AlertDialog
    lateinit var session: SessionManager
    lateinit var navView: NavigationView
    lateinit var drawer: DrawerLayout
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var mAdView: AdView
    /**
     * Seller id as text, read once in onCreate and sent as the "mid" form field.
     */
    lateinit var mid: String

    lateinit var mOrderListView: ListView
    /**
     * Starts empty in onCreate; loadOrders appends rows in the order the server lists them.
     */
    lateinit var mOrderList: MutableList<orderList2>

    private val classUrl = url()
    val URL_SHOW_ORDERS_ANALYSIS = classUrl.URL_ROOT + "showOrdersAnalysis"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_analytics_seller)

        val dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        // setCancelable(false) keeps back presses and outside taps from closing it, so it stays up
        // until a response handler dismisses it.
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog).setView(dialogView).setTitle("Please wait").show()
        alertDialog.setCancelable(false)

        session = SessionManager(applicationContext)
        mid = session.getId().toString()

        drawer = findViewById(R.id.drawerLayout61)
        navView = findViewById(R.id.navView61)
        // With syncState and onOptionsItemSelected below, the action bar's home button opens and
        // closes the drawer.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each intent is built once here and reused on every drawer tap.
        val home = Intent(application, MainActivityseller::class.java)
        val accounts = Intent(application, MainActivityAccountDetailsSeller::class.java)
        val orders = Intent(application, MainActivityOrdersSeller::class.java)
        val yourBuyers = Intent(application, MainActivityAddedBuyerSeller::class.java)
        val requests = Intent(application, MainActivityRequestSeller::class.java)
        val balance = Intent(application, MainActivityBalanceSeller::class.java)
        val analytics = Intent(application, MainActivityAnalyticsSeller::class.java)
        val offlineOrders = Intent(application, MainActivityShowOfflineOrders::class.java)
        val tutorial = Intent(application, MainActivityTutorials::class.java)

        navView.setNavigationItemSelectedListener {
            when(it.itemId){
                R.id.home1 -> startActivity(home)
                R.id.accountDetails1 -> { accounts.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP; startActivity(accounts)}
                R.id.orders1 -> { orders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP; startActivity(orders)}
                R.id.yourBuyers -> startActivity(yourBuyers)
                R.id.requests1 -> startActivity(requests)
                R.id.balancePayements1 -> startActivity(balance)
                // Choosing this same screen starts it again with NEW_TASK and CLEAR_TOP, which, in
                // the default launch mode, replaces this instance and reloads the orders.
                R.id.analyticsSeller -> { analytics.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP; startActivity(analytics)}
                R.id.offlineOrders1 -> { offlineOrders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP; startActivity(offlineOrders)}
                R.id.tutorial1 -> startActivity(tutorial)
                R.id.logout1 -> session.LogoutUser()
            }
            // Returning true for every id, matched or not, marks the tap as handled.
            true
        }

        session.checkLogin()

        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView32)
        mAdView.loadAd(AdRequest.Builder().build())

        mOrderListView = findViewById(R.id.listViewAnalysis)
        mOrderList = ArrayList()

        // The no-argument Handler binds to the main looper, which onCreate runs on, so loadOrders
        // starts about 500 ms after onCreate.
        Handler().postDelayed({ loadOrders() }, 500)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes taps on the home button; any other item falls through to the default
        // handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadOrders() {
        // An anonymous subclass so that getParams can supply the form body, which Volley sends
        // URL-encoded with the POST.
        val stringRequest = object : StringRequest(Method.POST, URL_SHOW_ORDERS_ANALYSIS,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    // Expected reply: {"error": false, "order": [{cName, time, tCost, profit,
                    // orderNo}, ...]}, or {"error": true, "message": ...}.
                    if (!obj.getBoolean("error")) {
                        val array = obj.getJSONArray("order")
                        for (i in 0 until array.length()) {
                            val orderObject = array.getJSONObject(i)
                            // Arguments go in this order: name, time, total cost, profit, order
                            // number; every value is read as a string.
                            mOrderList.add(orderList2(
                                orderObject.getString("cName"),
                                orderObject.getString("time"),
                                orderObject.getString("tCost"),
                                orderObject.getString("profit"),
                                orderObject.getString("orderNo")))
                        }
                        // Here this is the activity, because the lambda is an argument to the
                        // request's constructor. A missing key in any order throws before this
                        // line, so no list is set even though earlier rows were added.
                        mOrderListView.adapter = orderAdapterAnalysis(this, mOrderList)
                    } else {
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                    }
                    alertDialog.dismiss()
                } catch (e: JSONException) {
                    // A reply that is not JSON, or that lacks a key, ends here without a toast.
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener {
                // Volley reports server error statuses and timeouts here too, all with this same
                // text.
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                return params
            }
        }
        // Volley runs the request off the main thread and calls both listeners back on it.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
