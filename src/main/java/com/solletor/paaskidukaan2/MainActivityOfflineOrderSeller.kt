/*
 * Records an offline order for one of the seller's buyers, using two modes of one screen chosen by
 * the buyer id kept in the session. With no buyer chosen ("0"), onCreate loads the seller's buyers
 * and stops; tapping one calls setBuyer, which stores id and name and recreates the screen. With a
 * buyer chosen, onCreate hides the buyer list, shows the order panel, wires the add, save and
 * change-buyer buttons and loads the order's items. Every change goes through send or recreate(),
 * so onCreate always rebuilds from the server. Saving or changing the buyer clears the stored id
 * first.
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
import android.widget.LinearLayout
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

/**
 * Seller screen for recording an offline order: pick one of the seller's buyers, add items of the
 * inventory by name, change quantities through itemAdapter6, then save the order. The chosen buyer
 * is kept in the session (cid, name) so it survives the recreate() after each change.
 */
class MainActivityOfflineOrderSeller : AppCompatActivity() {

    /**
     * Replaced by showLoading on each add or save; a response handler dismisses whichever dialog
     * is stored when it runs.
     */
    lateinit var alertDialog: AlertDialog
    lateinit var session: SessionManager
    lateinit var navView: NavigationView
    lateinit var drawer: DrawerLayout
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var mAdView: AdView
    lateinit var mid: String
    /**
     * Read from the session on every onCreate and sent as "cid" with each order request.
     */
    lateinit var cid: String

    lateinit var mBuyerListView: ListView
    lateinit var mItemListView: ListView
    /**
     * Both lists start empty on each recreate, so each load shows only what the server returns.
     */
    lateinit var mBuyerList: MutableList<buyerList>
    lateinit var mItemList: MutableList<itemList7>

    private val classUrl = url()

    /**
     * Buyer list for selection mode; the next three serve the order panel: list its items, add
     * one, save the order.
     */
    val URL_SHOW_ADDED_BUYER = classUrl.URL_ROOT + "showAddedBuyer"
    val URL_SHOW_ITEMS_OFFLINE_ORDER = classUrl.URL_ROOT + "showItemsOfflineOrder"
    val URL_ADD_ITEM_OFFLINE_ORDER = classUrl.URL_ROOT + "addItemOfflineOrder"
    val URL_SAVE_OFFLINE_ORDER = classUrl.URL_ROOT + "saveOfflineOrder"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_offline_order_seller)

        val dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog).setView(dialogView).setTitle("Please wait").show()
        alertDialog.setCancelable(false)

        session = SessionManager(applicationContext)
        // Seller id, sent as "mid" with every request here.
        mid = session.getId().toString()

        drawer = findViewById(R.id.drawerLayout60)
        navView = findViewById(R.id.navView60)
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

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
                // Unlike orders and offline orders, this entry starts without NEW_TASK and
                // CLEAR_TOP.
                R.id.analyticsSeller -> startActivity(analytics)
                R.id.offlineOrders1 -> { offlineOrders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP; startActivity(offlineOrders)}
                R.id.tutorial1 -> startActivity(tutorial)
                R.id.logout1 -> session.LogoutUser()
            }
            true
        }

        session.checkLogin()

        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView31)
        mAdView.loadAd(AdRequest.Builder().build())

        // The buyer list is for selection mode and the item list for order mode; only one is
        // filled on each onCreate.
        mBuyerListView = findViewById(R.id.listViewBuyerOffline)
        mItemListView = findViewById(R.id.listViewItemsOffline)
        mBuyerList = ArrayList()
        mItemList = ArrayList()

        // "0" (the default) means no buyer is chosen yet
        cid = session.getCid().toString()

        // Selection mode: only buyers load. Returning early leaves the order buttons unwired and
        // leaves the wait dialog for loadBuyer to close.
        if (cid == "0") {
            Handler().postDelayed({ loadBuyer() }, 500)
            return
        }

        // Order mode from here on: the buyer list is hidden, and the name stored by setBuyer
        // labels the panel.
        mBuyerListView.visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutOrderOffline).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textView153).text = session.getName()

        // Item name and quantity are sent as typed, with no checks here, so the server's reply
        // decides whether they are accepted.
        val item = findViewById<EditText>(R.id.editTextTextPersonName338)
        val number = findViewById<EditText>(R.id.editTextTextPersonName339)

        // Add posts seller, buyer, item name and quantity. With save false the buyer stays chosen,
        // so after success the recreated screen shows the same order with the new line.
        findViewById<Button>(R.id.button128).setOnClickListener {
            showLoading()
            send(URL_ADD_ITEM_OFFLINE_ORDER, hashMapOf("mid" to mid, "cid" to cid, "item" to item.text.toString(), "number" to number.text.toString()), false)
        }
        // With save true the stored buyer is cleared only on success. After an error reply the
        // buyer, items and typed text all stay.
        findViewById<Button>(R.id.button129).setOnClickListener {
            showLoading()
            send(URL_SAVE_OFFLINE_ORDER, hashMapOf("mid" to mid, "cid" to cid), true)
        }
        // Clears the stored buyer locally, without any request, and rebuilds the screen from
        // onCreate.
        findViewById<Button>(R.id.button130).setOnClickListener {
            session.removeCid()
            recreate()
        }

        Handler().postDelayed({ loadItems() }, 500)
    }

    /**
     * Called by buyerAdapter when a buyer is tapped.
     */
    fun setBuyer(id: String, name: String) {
        // The choice goes into the session rather than a field, because recreate() discards this
        // instance and its fields.
        session.putCid(id)
        session.putName(name)
        recreate()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The new dialog replaces the stored reference, so the next response dismisses this one.
     */
    private fun showLoading() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog).setView(dialogView).setTitle("Please wait").show()
        alertDialog.setCancelable(false)
    }

    /**
     * Posts an add or save; on success the screen is rebuilt, and a saved order also drops the
     * chosen buyer so the buyer list shows again.
     */
    private fun send(url: String, params: HashMap<String, String>, save: Boolean) {
        // params is the caller's map, returned as-is to form the POST body.
        val stringRequest = object : StringRequest(Method.POST, url,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    // The server's message is shown for success and error replies alike.
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                    // Only success rebuilds the screen; an error reply leaves everything in place
                    // for another try.
                    if (!obj.getBoolean("error")) {
                        if (save) {
                            session.removeCid()
                        }
                        // recreate() runs onCreate again, which reloads buyers or items from the
                        // server instead of patching the lists here.
                        recreate()
                    }
                } catch (e: JSONException) {
                    // If the reply cannot be parsed, the dialog closes and nothing else changes.
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener {
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {
            override fun getParams(): Map<String, String> {
                return params
            }
        }
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    private fun loadBuyer() {
        val stringRequest = object : StringRequest(Method.POST, URL_SHOW_ADDED_BUYER,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    // Expected reply: {"error": false, "buyer": [{"cid", "buyer"}, ...]}.
                    if (!obj.getBoolean("error")) {
                        val array = obj.getJSONArray("buyer")
                        for (i in 0 until array.length()) {
                            val userObject = array.getJSONObject(i)
                            // Stored as id and display name; setBuyer later receives these two
                            // values.
                            mBuyerList.add(buyerList(userObject.getString("cid"), userObject.getString("buyer")))
                        }
                        // this is the activity, since the lambda is a constructor argument;
                        // buyerAdapter can therefore call setBuyer on it.
                        mBuyerListView.adapter = buyerAdapter(this, mBuyerList)
                    } else {
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                    }
                    alertDialog.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener {
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                return params
            }
        }
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    private fun loadItems() {
        val stringRequest = object : StringRequest(Method.POST, URL_SHOW_ITEMS_OFFLINE_ORDER,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    // Expected reply: {"error": false, "item": [{id, item, number, mrp, cost},
                    // ...]}; every value is read as a string.
                    if (!obj.getBoolean("error")) {
                        val array = obj.getJSONArray("item")
                        for (i in 0 until array.length()) {
                            val itemObject = array.getJSONObject(i)
                            mItemList.add(itemList7(
                                itemObject.getString("id"),
                                itemObject.getString("item"),
                                itemObject.getString("number"),
                                itemObject.getString("mrp"),
                                itemObject.getString("cost")))
                        }
                        // As in loadBuyer, this is the activity, not the request.
                        mItemListView.adapter = itemAdapter6(this, mItemList)
                    } else {
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                    }
                    alertDialog.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener {
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                // Both ids limit the list to this seller's open order for the chosen buyer.
                params["cid"] = cid
                return params
            }
        }
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
