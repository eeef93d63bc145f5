/*
 * Shows the logged-in seller a list of buyers with their outstanding balances. onCreate opens a
 * loading dialog that cannot be cancelled, wires the navigation drawer to the other seller
 * screens, reads the session id into mid and loads a banner ad. After a 500 ms delay it calls
 * loadBalance, which POSTs mid through the shared Volley queue. The response listener parses the
 * JSON into mBalanceList and binds it to the list view, or shows the server's message. The dialog
 * is dismissed on success, on a failure reply, on a JSON error and on a network error.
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
import java.util.ArrayList
import java.util.HashMap

class MainActivityBalanceSeller : AppCompatActivity() {
    /**
     * Stays on screen from onCreate until one of loadBalance's callbacks dismisses it.
     */
    lateinit var alertDialog: AlertDialog
    lateinit var session: SessionManager
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toggle: ActionBarDrawerToggle

    private val classUrl = url()
    /**
     * Built by appending the path to classUrl.URL_ROOT, so it always follows whatever root that
     * object holds.
     */
    val URL_SHOW_BALANCE_SELLER =
        classUrl.URL_ROOT + "showBalanceSeller"

    lateinit var mAdView: AdView

    lateinit var mBalanceListView: ListView
    /**
     * Backing data for the adapter. It starts empty in onCreate and loadBalance only appends to
     * it, so each call adds rows to those already there.
     */
    lateinit var mBalanceList: MutableList<balanceList>
    /**
     * Sent as the "mid" POST field. It is lateinit, so reading it before it is assigned in
     * onCreate throws.
     */
    lateinit var mid: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_balance_seller)

        val dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog)
            .setView(dialogView)
            .setTitle("Please wait")
            .show()
        // With cancelling off, the back key cannot close the dialog. Only the dismiss calls in
        // loadBalance close it.
        alertDialog.setCancelable(false)


        session = SessionManager(applicationContext)

        drawer = findViewById(R.id.drawerLayout25)
        navView = findViewById(R.id.navView25)

        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)

        drawer.addDrawerListener(toggle)

        toggle.syncState()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each intent is created once per onCreate and reused on every tap. The flags set on
        // intent1, intent2 and intent7 therefore stay set for later taps.
        val intent = Intent(application,MainActivityseller::class.java)
        val intent1 = Intent(application,MainActivityAccountDetailsSeller::class.java)
        val intent2 = Intent(application,MainActivityOrdersSeller::class.java)
        val intent3 = Intent(application,MainActivityAddedBuyerSeller::class.java)
        val intent4 = Intent(application,MainActivityRequestSeller::class.java)
        // Points at this same activity and carries no flags, so choosing the balance item starts
        // another instance of this screen.
        val intent5 = Intent(application,MainActivityBalanceSeller::class.java)
        val intent6 = Intent(application,MainActivityAnalyticsSeller::class.java)
        val intent7 = Intent(application,MainActivityShowOfflineOrders::class.java)
        val intent8 = Intent(application, MainActivityTutorials::class.java)

        navView.setNavigationItemSelectedListener {

            when (it.itemId) {
                R.id.home1 -> {
                    startActivity(intent)
                }
                R.id.orders1 -> {
                    // NEW_TASK with CLEAR_TOP restarts an existing instance of the target screen and
                    // drops the activities above it, instead of stacking another copy.
                    intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent2)
                }
                R.id.accountDetails1 -> {
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent1)
                }
                R.id.yourBuyers -> {
                    startActivity(intent3)
                }
                R.id.requests1 -> {
                    startActivity(intent4)
                }
                R.id.balancePayements1 -> {
                    startActivity(intent5)
                }
                R.id.analyticsSeller ->{
                    startActivity(intent6)
                }
                R.id.offlineOrders1 ->{
                    intent7.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent7)
                }
                R.id.tutorial1 -> {
                    startActivity(intent8)
                }
                R.id.logout1 -> {
                    logoutUser()
                }
            }
            // Returns true for every item id, including ids that no branch matches.
            true
        }

        mid = session.getId().toString()
        session.checkLogin()

        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView6)

        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        mBalanceListView = findViewById(R.id.listVIewBalanceSeller)
        mBalanceList = ArrayList()


        // Handler() here binds to the main thread's looper, so loadBalance and the views it
        // touches run on the UI thread. mBalanceList and mBalanceListView are assigned above,
        // before the delay runs out.
        val handler = Handler()
        handler.postDelayed({
            loadBalance()
        }, 500)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toggle handles the home/up button by opening or closing the drawer. Any other item
        // falls through to the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun logoutUser() {
        session.LogoutUser()
    }

    private fun loadBalance() {
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST,
            URL_SHOW_BALANCE_SELLER,
            Response.Listener { response ->
                try {
                    val json = JSONObject(response)
                    // On success the reply is expected to hold an "error" flag and a "balance"
                    // array of objects with cid, buyer and balance. On failure it should carry a
                    // "message" string instead.
                    if (!json.getBoolean("error")){
                        val jsonArray = json.getJSONArray("balance")

                        for (i in 0 until jsonArray.length()){
                            val buyerObject = jsonArray.getJSONObject(i)
                            // All three fields are read as strings. A missing key throws
                            // JSONException, but rows added before that entry stay visible,
                            // because the adapter is attached inside the loop.
                            val id: String = buyerObject.getString("cid")
                            val buyer: String = buyerObject.getString("buyer")
                            val balance: String = buyerObject.getString("balance")
                            val balance1 = balanceList(id,buyer,balance)
                            mBalanceList.add(balance1)
                            val adapter = balanceAdapterSeller(
                                this,
                                mBalanceList
                            )

                            mBalanceListView.adapter = adapter
                            mBalanceListView.itemsCanFocus
                        }

                    } else{
                        Toast.makeText(applicationContext,json.getString("message"), Toast.LENGTH_LONG).show()
                    }

                    alertDialog.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener {
                // Every Volley failure, including timeouts and HTTP error codes, is reported to
                // the user with this same text.
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG)
                    .show()
                alertDialog.dismiss()
            }) {

            // Volley form-encodes this map as the body of the POST, so the server receives only
            // mid.
            override fun getParams():Map<String,String> {
                val params = HashMap<String, String>()
                params["mid"] = mid
                return params
            }
        }
        // Because of the safe call, a null instance means nothing is sent and no listener runs.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
