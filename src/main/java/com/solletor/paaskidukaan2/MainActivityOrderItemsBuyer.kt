/*
 * Shows the items of one buyer order. On creation the activity puts up a loading dialog that
 * cannot be cancelled, wires the navigation drawer, reads the order number and seller id from
 * SessionManager, and starts a banner ad. Half a second later, loadItems posts orderId and sid to
 * the order-details endpoint through the shared Volley queue. The JSON reply fills the seller
 * name, phone, address and total views, and adds one itemList4 per element of its items array to
 * the list view. Each of the four outcomes (success, server error flag, bad JSON, network failure)
 * dismisses the dialog.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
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

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class MainActivityOrderItemsBuyer : AppCompatActivity() {
    lateinit var mid: String
    /**
     * Backs the list adapter and is filled only by loadItems; nothing here clears it, so entries
     * build up across calls.
     */
    lateinit var mItemList: MutableList<itemList4>
    lateinit var mItemListView: ListView
    private val classUrl = url()
    lateinit var alertDialog: AlertDialog
    /**
     * Endpoint is url().URL_ROOT plus the path; the POST body built in getParams goes here.
     */
    val URL_SHOW_ORDER_DETAILS = classUrl.URL_ROOT + "showOrderDetailsBuyer"

    lateinit var orderId: String
    lateinit var sellerName: TextView
    lateinit var amount: TextView
    lateinit var phone: TextView

    lateinit var session: SessionManager

    lateinit var sid: String

    lateinit var address: TextView
    lateinit var navView: NavigationView
    lateinit var drawer: DrawerLayout

    lateinit var mAdView: AdView
    lateinit var toggle: ActionBarDrawerToggle


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_order_items_buyer)

        val dialogBuilder = AlertDialog.Builder(this, R.style.CustomDialog)
        val inflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.loading_dialog, null)

        dialogBuilder.setView(dialogView)
        dialogBuilder.setTitle("Please wait")
        // show() both builds and displays the dialog. Making it non-cancelable means only the
        // request callbacks in loadItems can close it.
        alertDialog = dialogBuilder.show()
        alertDialog.setCancelable(false)

        drawer = findViewById(R.id.drawerLayout20)
        navView = findViewById(R.id.navView20)
        // Links the action bar home button to the drawer; syncState matches the indicator to the
        // drawer's current open or closed state.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //---------------------------------------------------------------------------
        //navigation drawer

        val home = Intent(application, MainActivityBuyer::class.java)
        val accountDetails = Intent(application, MainActivityAccountDetailsBuyer::class.java)
        val orders = Intent(application, MainActivityOrdersBuyer::class.java)
        val yourAddresses = Intent(application, MainActivityAddressBuyer::class.java)
        val yourSellers = Intent(application, MainActivityAddedSellerBuyer::class.java)
        val requests = Intent(application, MainActivityRequestBuyer::class.java)
        val balancePayements = Intent(application, MainActivityBalanceBuyer::class.java)
        val offlineOrders = Intent(application, MainActivityShowOfflineOrdersBuyer::class.java)
        val tutorial = Intent(application, MainActivityTutorials::class.java)

        // Each menu id starts its activity on top of this one, and logout goes through the
        // session. Returning true marks the selection as handled.
        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home -> startActivity(home)
                R.id.orders -> startActivity(orders)
                R.id.yourAddresses -> startActivity(yourAddresses)
                R.id.yourSellers -> startActivity(yourSellers)
                R.id.requests -> startActivity(requests)
                R.id.accountDetails -> startActivity(accountDetails)
                R.id.balancePayements -> startActivity(balancePayements)
                R.id.offlineOrders -> startActivity(offlineOrders)
                R.id.tutorial -> startActivity(tutorial)
                R.id.logout -> logoutUser()
            }
            return@setNavigationItemSelectedListener true
        }

        //---------------------------------------------------------------------------


        session = SessionManager(applicationContext)
        orderId = session.getOrderNo().toString()
        sellerName = findViewById(R.id.textView43)
        phone = findViewById(R.id.textView125)
        address = findViewById(R.id.textView126)
        amount = findViewById(R.id.textView46)


        //get mid
        mid = session.getId().toString()

        sid = session.getSid().toString()

        session.checkLogin()
        MobileAds.initialize(this@MainActivityOrderItemsBuyer) {}

        mAdView = findViewById(R.id.adView16)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        //items data
        mItemListView = findViewById(R.id.listViewOrderDetails)
        mItemList = ArrayList()

        // The 500 ms delay runs loadItems on this thread's looper, after the dialog is already on
        // screen.
        Handler().postDelayed({
            loadItems()
        }, 500)

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes taps on the home button to open or close the drawer; any other item
        // falls through to the superclass.
        return if(toggle.onOptionsItemSelected(item)){
            true
        }
        else super.onOptionsItemSelected(item)
    }


    private fun loadItems() {


        val request: StringRequest = object : StringRequest(Method.POST, URL_SHOW_ORDER_DETAILS,
            Response.Listener { response ->
                try {
                    //converting response to json object
                    val obj = JSONObject(response)

                    // A false "error" flag means the reply carries the order data; true means it
                    // carries only a message.
                    if (!obj.getBoolean("error")) {

                        alertDialog.dismiss()

                        // tCost is shown exactly as the server sends it, with no number
                        // formatting.
                        amount.text = "Total : " + obj.getString("tCost")

                        sellerName.setText(obj.getString("name"))
                        phone.setText("Phone : " + obj.getString("phone"))
                        address.setText("Address : " + obj.getString("address"))

                        val array = obj.getJSONArray("items")

                        // For an items array of three objects, three itemList4 entries are added,
                        // and after the last pass the list view shows all three.
                        for (i in 0 until array.length()) {

                            val itemsJSONObject = array.getJSONObject(i)
                            val item = itemsJSONObject.getString("item")
                            val cost = itemsJSONObject.getString("cost")
                            val number = itemsJSONObject.getString("number")
                            val status = itemsJSONObject.getString("status")

                            val itemList = itemList4(item, cost, number, status)
                            mItemList.add(itemList)

                            // A fresh adapter is created on every pass, so only the one from the
                            // final pass stays attached, holding the whole list.
                            val adapter = itemAdapter5(this, mItemList)
                            mItemListView.adapter = adapter
                            mItemListView.itemsCanFocus
                        }

                    } else {
                        // Shows the server's own message as a long toast; the views stay empty.
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"), Toast.LENGTH_LONG
                        ).show()

                        alertDialog.dismiss()
                    }


                } catch (e: JSONException) {
                    // Covers a missing key or a reply that is not JSON. Items added before the
                    // failure stay in mItemList, and the dialog still closes.
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener {
                // Volley sends every failure here, including timeouts and HTTP error codes, so the
                // user sees the same connection message for all of them.
                Toast.makeText(
                    applicationContext,
                    "No internet connection", Toast.LENGTH_LONG
                ).show()
                alertDialog.dismiss()
            }) {
            // Volley form-encodes these pairs as the POST body; both values are read from the
            // session in onCreate.
            override fun getParams(): MutableMap<String, String>? {
                // building parameters object that is to be passed to server
                val params = HashMap<String, String>()

                params["orderId"] = orderId
                params["sid"] = sid

                return params
            }
        }

        // With the safe call, if the singleton instance is null no request is queued, and the
        // non-cancelable dialog stays open.
        VolleySingleton.instance?.addToRequestQueue(request)
    }

    private fun logoutUser(){
        // Delegates to SessionManager.
        session.LogoutUser()
    }
}
