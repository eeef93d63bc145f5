/*
 * Seller home screen: it shows a loading dialog that cannot be cancelled, links the navigation
 * drawer to the other seller screens and loads a banner ad. After half a second it posts the
 * seller id to the orders endpoint and fills the order list and the count, balance and sale text
 * views from the JSON reply. It also posts the stored token with the seller id to the token
 * endpoint. Both requests read the lateinit field mid, so onCreate assigns it before either
 * request runs. The loading dialog is dismissed only inside the loadOrders callbacks.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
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

import java.util.ArrayList
import java.util.HashMap

/**
 * Suppresses deprecation warnings across the class, such as the one for the no-argument Handler
 * constructor used in onCreate.
 */
@Suppress("DEPRECATION")
class MainActivityseller : AppCompatActivity() {

    lateinit var alertDialog: AlertDialog
    lateinit var sale: TextView
    lateinit var balance: TextView
    lateinit var noOrder: TextView
    lateinit var session: SessionManager
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    /**
     * Set from the session in onCreate before any request is built. Both getParams overrides read
     * it, and an unset lateinit would throw there.
     */
    lateinit var mid: String
    lateinit var buttonInventory: Button
    lateinit var buttonOfflineOrder: Button
    private val classUrl = url()
    /**
     * Each endpoint URL is the shared root from url() with the endpoint name appended.
     */
    val URL_SHOW_ORDERS_SELLER = classUrl.URL_ROOT + "showOrders"
    val URL_UPDATE_TOKEN = classUrl.URL_ROOT + "updateToken"
    lateinit var token: String
    lateinit var mOrderListView: ListView
    /**
     * Created once per onCreate and only appended to by loadOrders, so each recreate starts with
     * an empty list.
     */
    lateinit var mOrderList: MutableList<orderList>
    lateinit var mAdView : AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_activityseller)

        // Initializing the loading dialog.

        val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog,null)
        // The dialog is shown before it is made non-cancelable. From then on the back key cannot
        // close it, and only the loadOrders callbacks dismiss it.
        alertDialog = AlertDialog.Builder(this,R.style.CustomDialog).setView(view).setTitle("Please wait").show()
        alertDialog.setCancelable(false)

        // Session class instance

        session = SessionManager(applicationContext)


        //setting Text Views
        noOrder = findViewById(R.id.textView24)
        balance = findViewById(R.id.textView150)
        sale = findViewById(R.id.textView152)

        // Hooks
        drawer = findViewById(R.id.drawerLayout7)
        navView = findViewById(R.id.navView7)

        // NavigationDrawer Menu

        toggle = ActionBarDrawerToggle(this,drawer,R.string.open,R.string.close)

        // The toggle listens to the drawer so the home icon follows the drawer as it opens and
        // closes, and syncState aligns the icon with the drawer's current state.
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        if (supportActionBar != null){
            // Shows the home icon; taps on it reach onOptionsItemSelected, where the toggle opens
            // or closes the drawer.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // These intents are built once and reused on every menu tap, so flags set when an item is
        // chosen stay on the same intent object. Home starts a new copy of this screen with no
        // flags.
        val home = Intent(application, MainActivityseller::class.java)
        val accountDetails = Intent(application,MainActivityAccountDetailsSeller::class.java)
        val orders = Intent(application, MainActivityOrdersSeller::class.java)
        val yourBuyers = Intent(application, MainActivityAddedBuyerSeller::class.java)
        val requests = Intent(application, MainActivityRequestSeller::class.java)
        val balancePayment = Intent(application, MainActivityBalanceSeller::class.java)
        val analyticsSeller = Intent (application, MainActivityAnalyticsSeller::class.java)

        val offlineOrders = Intent(application, MainActivityShowOfflineOrders::class.java)
        val tutorials = Intent(application,MainActivityTutorials::class.java)
        // The listener returns true for every item, including IDs not listed, so every selection
        // counts as handled.
        navView.setNavigationItemSelectedListener { item ->
            when(item.itemId)
            {
                R.id.home1 -> startActivity(home)
                R.id.accountDetails1-> {
                    // NEW_TASK with CLEAR_TOP restarts an existing instance of the target screen in
                    // the task and removes the screens above it, rather than stacking another
                    // copy.
                    accountDetails.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(accountDetails)
                }
                R.id.yourBuyers -> startActivity(yourBuyers)
                R.id.offlineOrders1 -> {
                    offlineOrders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(offlineOrders)
                }
                R.id.orders1 -> {
                    orders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(orders)
                }
                R.id.requests1 -> startActivity(requests)
                R.id.balancePayements1 -> startActivity( balancePayment)
                R.id.tutorial1 ->  startActivity(tutorials)
                R.id.logout1 -> logoutUser()
                R.id.analyticsSeller -> startActivity(analyticsSeller)
            }
            true
        }

        //admob ad initializing
        MobileAds.initialize(this) {}
        // The ad request is built with default settings and loaded into the layout's AdView right
        // after the ads SDK is initialized.
        mAdView  = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // Getting Constants.

        mid = session.getId().toString()
        buttonInventory = findViewById(R.id.button5)
        buttonOfflineOrder = findViewById(R.id.button39)


        session.checkLogin()

        mOrderListView = findViewById(R.id.listViewOrder)
        mOrderList = ArrayList()

        // The Handler is created on the main thread, so loadOrders runs there about 500 ms later,
        // while the dialog is already showing.
        Handler().postDelayed({
            loadOrders()
        },500)

        buttonInventory.setOnClickListener {
            startActivity(Intent(application,MainActivityInventorySeller::class.java))

        }

        buttonOfflineOrder.setOnClickListener {
            startActivity(Intent(application, MainActivityOfflineOrderSeller::class.java))
        }

        //update token

        token = session.getToken().toString()
        // Sends the token read from the session; the reply only reaches the user if it reports an
        // error.
        updateToken(token)
    }

//init logout user
    private fun logoutUser() {

        session.LogoutUser()
    }

/// navigation bar settings

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes taps on the home icon, and any other item falls through to the
        // superclass.
        return if (toggle.onOptionsItemSelected(item)){
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back from the stopped state rebuilds the activity, so onCreate runs again: a new
        // dialog, a fresh list, a new orders request and the token sent again.
        recreate()
    }

    private fun loadOrders() {

        // A POST whose form body is built by getParams below. The reply must be JSON with an error
        // flag and, on success, orders, no_orders, balance and sale.
        val stringRequest : StringRequest = object : StringRequest(com.android.volley.Request.Method.POST, URL_SHOW_ORDERS_SELLER, Response.Listener { response ->
            try {
                //converting response to json object
                val obj = JSONObject(response)
                if (!obj.getBoolean("error")) {

                    val ordersArray = obj.getJSONArray("orders")
                    noOrder.text = obj.getString("no_orders")
                    balance.text = obj.getString("balance")
                    sale.text = obj.getString("sale")
                    // A missing key in any order throws JSONException. That leaves the orders
                    // added so far in the list and jumps to the catch block.
                    for (i in 0 until ordersArray.length()) {
                        //getting order object from json array
                        val orders = ordersArray.getJSONObject(i)

                        // The five constructor arguments are read in the order cName, items,
                        // payment, tCost, orderNo.
                        val list = orderList(
                            orders.getString("cName"),
                            orders.getString("items"),
                            orders.getString("payment"),
                            orders.getString("tCost"),
                            orders.getString("orderNo")



                        )
                        mOrderList.add(list)

                        // A new adapter is made and set on each pass, so after the last pass the
                        // view shows all orders. With an empty array no adapter is set at all.
                        val orderAdapter = orderAdapter(this, mOrderList)
                        mOrderListView.adapter = orderAdapter
                        mOrderListView.itemsCanFocus
                    }
                    // Runs after the loop, so the dialog also closes when the orders array is
                    // empty.
                    alertDialog.dismiss()
                }
                else{
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            } catch (e: JSONException) {
                // A malformed reply is only logged: the user sees no message, but the dialog still
                // closes.
                e.printStackTrace()
                alertDialog.dismiss()
            }
        }, Response.ErrorListener { error ->
            Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            // A network failure shows the Volley error message and closes the dialog.
            alertDialog.dismiss()
        }) {

            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // mid is read when Volley builds the request body, not when the request object is
                // created.
                params["mid"] = mid
                return params
            }
        }
        // If the instance is null the request is silently not queued and the loading dialog is
        // never dismissed.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    private fun updateToken(token: String) {
        val stringRequest : StringRequest = object : StringRequest(com.android.volley.Request.Method.POST, URL_UPDATE_TOKEN, Response.Listener { response ->
            try {
                //converting response to json object
                val obj = JSONObject(response)
                // A successful token update stays silent; only an error flag produces a toast.
                if (obj.getBoolean("error")) {
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()

        }) {

            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                // token here is the function parameter, which hides the field of the same name.
                params["token"] = token
                return params
            }
        }
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }






}
