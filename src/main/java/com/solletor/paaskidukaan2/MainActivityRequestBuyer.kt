/*
 * Shows the logged-in buyer's requests in a list, fetched from the server shortly after the screen
 * opens. onCreate shows a loading dialog that cannot be cancelled, wires the navigation drawer to
 * the other buyer screens, reads the session id and loads a banner ad. After a 500 ms delay it
 * calls loadRequest. loadRequest posts the id as "mid", turns the JSON reply into requestList
 * items bound through requestAdapterBuyer, and closes the dialog. The dialog, the id and the list
 * are fields that onCreate must set before loadRequest runs.
 */
package com.solletor.paaskidukaan2

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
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
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class MainActivityRequestBuyer : AppCompatActivity() {
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var session: SessionManager
    /**
     * Session id as a string, sent as the "mid" form field by loadRequest.
     */
    lateinit var mid: String
    private val classUrl = url()
    val URL_SHOW_REQUEST_BUYER = classUrl.URL_ROOT + "requestBuyer"
    lateinit var mRequestListView: ListView
    /**
     * Grows with each parsed item and is not cleared in this class, so items from every
     * loadRequest call pile up.
     */
    lateinit var mRequestList: MutableList<requestList>
    lateinit var alertDialog: AlertDialog
    lateinit var mAdView: AdView

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_request_buyer)

        val mDialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        val mBuilder = AlertDialog.Builder(this, R.style.CustomDialog)
            .setView(mDialogView)
            .setTitle("Please wait")
        // show() both displays the dialog and returns it, so alertDialog is already visible when
        // the rest of onCreate runs.
        alertDialog = mBuilder.show()
        // The user cannot dismiss the dialog; only loadRequest's response and error callbacks
        // close it.
        alertDialog.setCancelable(false)


        drawer = findViewById(R.id.drawerLayout15)
        navView = findViewById(R.id.navView15)
        // Links the action bar's home button to the drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val mainHomeIntent = Intent(application, MainActivityBuyer::class.java)
        val mainActivityAccountDetailsBuyerIntent = Intent(
            application,
            MainActivityAccountDetailsBuyer::class.java
        )
        val mainActivityOrdersBuyerIntent = Intent(application, MainActivityOrdersBuyer::class.java)
        val mainActivityAddressBuyerIntent = Intent(application, MainActivityAddressBuyer::class.java)
        val mainActivityAddedSellerBuyerIntent =
            Intent(application, MainActivityAddedSellerBuyer::class.java)
        val mainActivityRequestBuyerIntent = Intent(application, MainActivityRequestBuyer::class.java)
        val mainActivityBalanceBuyerIntent = Intent(application, MainActivityBalanceBuyer::class.java)
        val mainActivityShowOfflineOrdersBuyerIntent = Intent(
            application,
            MainActivityShowOfflineOrdersBuyer::class.java
        )
        val mainActivityTutorialsIntent = Intent(application, MainActivityTutorials::class.java)

        // The listener returns true for any item, so every tap counts as handled; the requests
        // entry starts this same screen again.
        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home -> startActivity(mainHomeIntent)
                R.id.yourSellers -> startActivity(mainActivityAddedSellerBuyerIntent)
                R.id.accountDetails -> startActivity(mainActivityAccountDetailsBuyerIntent)
                R.id.orders -> startActivity(mainActivityOrdersBuyerIntent)
                R.id.requests -> startActivity(mainActivityRequestBuyerIntent)
                R.id.balancePayements -> startActivity(mainActivityBalanceBuyerIntent)
                R.id.offlineOrders -> startActivity(mainActivityShowOfflineOrdersBuyerIntent)
                R.id.yourAddresses -> startActivity(mainActivityAddressBuyerIntent)
                R.id.tutorial -> startActivity(mainActivityTutorialsIntent)
                R.id.logout -> {
                    logoutUser()
                }
            }
            true
        }
        session = SessionManager(applicationContext)
        mid = session.getId().toString()
        session.checkLogin()
        MobileAds.initialize(this) { }
        mAdView = findViewById(R.id.adView23)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mRequestListView = findViewById(R.id.listViewRequestBuyer)
        mRequestList = ArrayList()
        // Posts to the main thread's looper, so loadRequest runs 500 ms after onCreate returns,
        // once every field above is set.
        android.os.Handler().postDelayed({
            loadRequest()
        }, 500)
    }

    private fun logoutUser() {
        session.LogoutUser()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Lets the drawer toggle handle the home button first; other items fall through to the
        // default handling.
        if (toggle.onOptionsItemSelected(item))
            return true
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends one POST with the buyer id and fills the list from the reply on the main thread, where
     * Volley delivers its callbacks.
     */
    private fun loadRequest() {
        val stringRequest = @SuppressLint("CutPasteId")
        object : StringRequest(Method.POST, URL_SHOW_REQUEST_BUYER,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    // A false "error" flag means success and a "request" array of objects holding
                    // "id" and "request" strings; otherwise the server's "message" is shown.
                    if (!obj.getBoolean("error")) {
                        val array = obj.getJSONArray("request")
                        for (i in 0 until array.length()) {
                            val requestObject = array.getJSONObject(i)

                            val id = requestObject.getString("id")
                            val request =
                                requestObject.getString("request")

                            val list = requestList(
                                id,
                                request
                            )
                            mRequestList.add(list)
                            // A new adapter is made for each item; with three items, three
                            // adapters are built and the last holds all three.
                            val adapter = requestAdapterBuyer(this, mRequestList)
                            mRequestListView.adapter = adapter
                            mRequestListView.itemsCanFocus
                        }
                        alertDialog.dismiss()
                    } else {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            }, Response.ErrorListener { error ->
                Toast.makeText(
                    applicationContext,
                    error.message,
                    Toast.LENGTH_LONG
                ).show()
                alertDialog.dismiss()
            }) {
            // Supplies the form-encoded POST body, holding just the "mid" entry.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["mid"] = mid
                return params
            }
        }
        val requestQueue = VolleySingleton.instance
        // If the shared instance is null, no request is sent and the loading dialog stays open.
        requestQueue?.addToRequestQueue(stringRequest)
    }
}
