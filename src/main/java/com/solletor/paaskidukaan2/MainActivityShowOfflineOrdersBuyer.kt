/*
 * Shows a buyer's offline orders. onCreate opens a "Please wait" dialog, connects the navigation
 * drawer to other buyer screens, reads the member id from SessionManager and loads a banner ad.
 * Half a second later it posts that id to a server endpoint. The JSON reply becomes orderList1
 * entries that fill a ListView through orderAdapterBuyer. The dialog cannot be closed by the user,
 * so each request callback (success, server error flag, parse failure or network error) has to
 * dismiss it.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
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

class MainActivityShowOfflineOrdersBuyer : AppCompatActivity() {

    private val classUrl = url()


    /**
     * Built when the activity object is constructed, so url() runs before onCreate.
     */
    val URL_SHOW_OFFLINE_ORDERS_BUYER = classUrl.URL_ROOT + "showOfflineOrdersBuyer"

    lateinit var mAdView :AdView

    lateinit var drawer : DrawerLayout
    lateinit var navView : NavigationView
    lateinit var toggle : ActionBarDrawerToggle

    lateinit var session: SessionManager

    /**
     * Only loadOrders adds to this list, and nothing here clears it.
     */
    lateinit var mOrderList :MutableList<orderList1>

    /**
     * Text form of the session id, sent as the "mid" POST parameter.
     */
    lateinit var mid: String

    lateinit var  offlineOrderListView : ListView

    lateinit var alertDialog: AlertDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_show_offline_orders_buyer)

        val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)

        val builder = AlertDialog.Builder(this, R.style.CustomDialog)
            .setView(view)
            .setTitle("Please wait")

        alertDialog = builder.show()
        // Set after show() so the back button cannot close the dialog; only the callbacks in
        // loadOrders dismiss it.
        alertDialog.setCancelable(false)

        drawer = findViewById(R.id.drawerLayout187)
        navView = findViewById(R.id.navView187)

        toggle = ActionBarDrawerToggle(this , drawer ,R.string.open ,R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val actionbar : ActionBar? = supportActionBar

        actionbar?.setDisplayHomeAsUpEnabled(true)

        val homeIntent = Intent(application , MainActivityBuyer::class.java)
        val AccountIntent = Intent(application , MainActivityAccountDetailsBuyer::class.java)
        val OrderIntent = Intent(application , MainActivityOrdersBuyer::class.java)
        val AddressIntent = Intent(application, MainActivityAddressBuyer::class.java)
        val SellerIntent = Intent(application, MainActivityAddedSellerBuyer::class.java)
        val RequestIntent = Intent(application, MainActivityRequestBuyer::class.java)
        val BalanceIntent = Intent(application, MainActivityBalanceBuyer::class.java)
        // Points to this same activity, so choosing offline orders from the drawer starts another
        // copy of this screen on top.
        val OfflineIntent = Intent(application, MainActivityShowOfflineOrdersBuyer::class.java)
        val TutorialIntent = Intent(application,MainActivityTutorials::class.java)
        navView.setNavigationItemSelectedListener {
            when(it.itemId)
            {
                R.id.home -> startActivity(homeIntent)
                R.id.accountDetails -> startActivity(AccountIntent)
                R.id.orders -> startActivity(OrderIntent)
                R.id.yourAddresses -> startActivity(AddressIntent)
                R.id.yourSellers -> startActivity(SellerIntent)
                R.id.requests -> startActivity(RequestIntent)
                R.id.balancePayements -> startActivity(BalanceIntent)
                R.id.offlineOrders -> startActivity(OfflineIntent)
                R.id.logout -> logoutUser()
                R.id.tutorial -> startActivity(TutorialIntent)
            }
            // Returns true for every item id, including ids that match no branch above.
            true
        }

        /**code to check logged in*/
        session = SessionManager(applicationContext)
        // The id is read before checkLogin runs.
        mid = session.getId().toString()
        session.checkLogin()


        //Advertisement
        MobileAds.initialize(this){}
        mAdView =findViewById(R.id.adView29)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)


        offlineOrderListView = findViewById(R.id.showOfflineOrdersBuyer)

        mOrderList = ArrayList()

        // A no-argument Handler posts to the current thread's looper, so loadOrders runs on the
        // main thread 500 ms after onCreate.
        Handler().postDelayed({ loadOrders()},500)



    }




    /*** Logout function*/
    private fun logoutUser() {
        session.LogoutUser()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (toggle.onOptionsItemSelected(item))
        {
            // True when the drawer toggle handled the home tap by opening or closing the drawer.
            return true
        }
        return super.onOptionsItemSelected(item)
    }



    private fun  loadOrders()
    {

        val stringRequest : StringRequest = object : StringRequest(Request.Method.POST, URL_SHOW_OFFLINE_ORDERS_BUYER, {
                response ->
            try {
                val obj = JSONObject(response)
                // The reply carries an "error" boolean. When it is false the reply holds an
                // "orders" array, and when it is true it holds a "message" string.
                if (!obj.getBoolean("error")) {
                    val array = obj.getJSONArray("orders")
                    for (i in 0 until array.length())
                    {
                        val Order = array.getJSONObject(i)

                        val Id = Order.getString("sid")
                        val sName = Order.getString("name")
                        val orderNo = Order.getString("orderNo")
                        val orderId = Order.getString("orderId")
                        val y = Order.getString("y")
                        val m = Order.getString("m")
                        val d = Order.getString("d")
                        val h = Order.getString("h")
                        // This val i shadows the loop index, which is read only by getJSONObject
                        // above.
                        val i = Order.getString("i")
                        val status = Order.getString("status")

                        val mlist= orderList1(Id,sName,orderNo,orderId,y,m,d,h,i,status)
                        mOrderList.add(mlist)
                        // A new adapter is built and attached after each order is added. For three
                        // orders, three adapters are made and the last one, which holds all three,
                        // stays.
                        val mAdapter= orderAdapterBuyer(this, mOrderList)
                        offlineOrderListView.itemsCanFocus
                        offlineOrderListView.adapter=mAdapter

                    }
                    alertDialog.dismiss()
                }else
                {
                    Toast.makeText(applicationContext, obj.getString("message"),Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            } catch (e: JSONException) {
                // A missing key or a malformed body ends up here. Orders parsed before the failure
                // stay in the list.
                e.printStackTrace()
                alertDialog.dismiss()
            }}, Response.ErrorListener {
                // Every Volley error, including HTTP error statuses, shows the same no-connection
                // message.
                error ->
            Toast.makeText(applicationContext,"No internet connection",Toast.LENGTH_LONG).show()
            alertDialog.dismiss()
        })
        {

            // Volley sends these pairs as the form-encoded POST body. Only mid is included.
            override fun getParams(): Map<String, String> {
                val param: MutableMap<String, String> = HashMap()

                param["mid"] = mid

                return param
            }
        }

        // The ?. call skips queuing when VolleySingleton.instance is null, and then no callback
        // runs to dismiss the dialog.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
