/*
 * Shows a seller's orders in a list behind a navigation drawer and a banner ad. onCreate puts up a
 * non-cancellable loading dialog, wires the drawer, reads the session id into mid and loads the
 * ad. It then schedules loadOrders 500 ms later, so mid is already set when the request is built.
 * loadOrders POSTs mid with Volley and appends each returned order to mOrderList. The success,
 * server-error, parse-failure and network-failure branches each dismiss the dialog.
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
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

import org.json.JSONException
import org.json.JSONObject

class MainActivityOrdersSeller : AppCompatActivity() {

    /**
     * Created in onCreate, before mid is read and before the drawer's logout item can call
     * logoutUser.
     */
    lateinit var session: SessionManager

    private val classUrl = url()
    /**
     * Evaluated once at construction, by appending "showOrdersSeller" to the root held by
     * classUrl.
     */
    val URL_SHOW_ORDERS_SELLER = classUrl.URL_ROOT+"showOrdersSeller"

    /**
     * Shown in onCreate and closed only by loadOrders' response and error callbacks.
     */
    lateinit var alertDialog: androidx.appcompat.app.AlertDialog
    lateinit var mAdView : com.google.android.gms.ads.AdView

    /**
     * Sent as the only POST parameter, so it must be assigned before the delayed loadOrders call
     * runs.
     */
    lateinit var mid : String

    /**
     * Only appended to; each order parsed from a response is added to the end.
     */
    lateinit var mOrderList: MutableList<orderList1>
    lateinit var mOrderListView: ListView

    lateinit var toggle : ActionBarDrawerToggle
    lateinit var drawer : DrawerLayout
    lateinit var navView : NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_orders_seller)

        //alert dialog started
        val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog,null)
        val builder = AlertDialog.Builder(this, R.style.CustomDialog).setView(view).setTitle("Please wait")
        // show() both creates and displays the dialog, and returns it so the callbacks can dismiss
        // it later.
        alertDialog = builder.show()
        // With cancelable off, the back button cannot close the dialog, so it stays up until a
        // request callback dismisses it.
        alertDialog.setCancelable(false)

        session = SessionManager(applicationContext)

        //nav drawer code
        drawer = findViewById(R.id.drawerLayout22)
        navView = findViewById(R.id.navView22)
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        // Aligns the drawer indicator with the drawer's current open or closed state after the
        // listener is attached.
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // These intents are built once and reused on every tap, so flags set on them below stay on
        // them for later taps.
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
                // NEW_TASK with CLEAR_TOP restarts an existing instance of the target screen and
                // drops activities above it, instead of stacking another copy.
                R.id.accountDetails1 -> { accounts.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP; startActivity(accounts)}
                R.id.orders1 -> { orders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP; startActivity(orders)}
                R.id.yourBuyers -> startActivity(yourBuyers)
                R.id.requests1 -> startActivity(requests)
                R.id.balancePayements1 -> startActivity(balance)
                R.id.analyticsSeller -> startActivity(analytics)
                R.id.offlineOrders1 -> { offlineOrders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP; startActivity(offlineOrders)}
                R.id.tutorial1 -> startActivity(tutorial)
                R.id.logout1 -> logoutUser()
            }
            // Returning true shows the tapped item as selected.
            true
        }

        //navigation drawer code end here

        //session code starts here
        mid = session.getId().toString()
        session.checkLogin()
        session.putOnOff("O")

        //admob start code
        MobileAds.initialize(this) { }
        mAdView = findViewById(R.id.adView19)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        mOrderListView = findViewById(R.id.listViewOrdersSeller)
        mOrderList = mutableListOf()

        val mHandler = Handler()
        // The Handler is created here in onCreate, so loadOrders runs on the main thread about
        // half a second after onCreate.
        mHandler.postDelayed({

            loadOrders()
        }, 500)

    }

    private fun logoutUser() {
        session.LogoutUser()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle gets the first chance at the home icon tap, which opens or closes the drawer.
        if (toggle.onOptionsItemSelected(item)){
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadOrders() {

        // An anonymous subclass is used so getParams can be overridden to supply the POST form
        // body.
        val stringRequest = object : StringRequest(Request.Method.POST, URL_SHOW_ORDERS_SELLER,
            Response.Listener<String> { response ->
                try {
                    val obj = JSONObject(response)
                    // An "error" of false means an "orders" array is present; true means a
                    // "message" string is shown instead.
                    if (!obj.getBoolean("error")){

                        val array = obj.getJSONArray("orders")

                        // If an element lacks one of these ten keys, getString throws and the
                        // catch ends the loop. For example, with three orders where the second has
                        // no "status", only the first is kept and shown. For an empty array, no
                        // adapter is set and the list stays blank.
                        for (i in 0 until array.length()){
                            val orderList = array.getJSONObject(i)

                            val orderList1 = orderList1(
                                orderList.getString("cid"),
                                orderList.getString("name"),
                                orderList.getString("orderNo"),
                                orderList.getString("orderId"),
                                orderList.getString("y"),
                                orderList.getString("m"),
                                orderList.getString("d"),
                                orderList.getString("h"),
                                orderList.getString("i"),
                                orderList.getString("status")
                            )

                            mOrderList.add(orderList1)
                            // A new adapter is attached after each add, so the list shows every
                            // order added so far.
                            val adapter = orderAdapterSeller(this, mOrderList)

                            mOrderListView.adapter = adapter
                            mOrderListView.itemsCanFocus.not()
                        }
                        alertDialog.dismiss()
                    }
                    else{
                        Toast.makeText(applicationContext, obj.getString("message"),Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                }catch (e: JSONException){
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener {
                // Every Volley failure, including HTTP error statuses, produces this same message.
                Toast.makeText(applicationContext, "No internet connection",Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            })
        {
            // Volley calls this when it builds the request body, sending one field, "mid".
            override fun getParams(): Map<String, String>? {

                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid

                return params
            }
        }

        // Volley delivers the listeners above on the main thread once the request completes.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
