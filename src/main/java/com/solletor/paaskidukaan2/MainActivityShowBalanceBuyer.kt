/*
 * Shows a buyer's open balance with one seller. On create it shows a loading dialog that can't be
 * cancelled, wires the navigation drawer and a banner ad, and half a second later posts the stored
 * mid and sid to the showOpenBalance endpoint. The JSON reply fills the seller name, the total
 * balance text and a list of per-order entries, and it also saves the seller name in the session.
 * Every path the request callbacks take dismisses the dialog: success, the server's error flag, a
 * JSON parse failure or a network error.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.ListView
import android.widget.TextView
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

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class MainActivityShowBalanceBuyer : AppCompatActivity() {
    private val classUrl = url()
    /**
     * Built once per instance from the root held by the url helper, and used as the target of the
     * request in openBalance.
     */
    val URL_OPEN_BALANCE_BUYER = classUrl.URL_ROOT + "showOpenBalance"

    lateinit var toggle: ActionBarDrawerToggle
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var session: SessionManager
    lateinit var mAdView : AdView
    lateinit var seller: TextView
    lateinit var balance: TextView
    lateinit var mOpenBalanceListView : ListView
    /**
     * Filled only by the success path of openBalance; entries are appended in response order and
     * the list is not cleared here.
     */
    lateinit var mBalanceList: MutableList<balanceList1>
    /**
     * mid and sid are read from the session in onCreate, before checkLogin runs, and are sent as
     * the two POST fields.
     */
    lateinit var mid: String
    lateinit var sid: String
    /**
     * Shown in onCreate and dismissed in each callback of openBalance; setCancelable(false) means
     * the back button cannot close it while the request is pending.
     */
    lateinit var alertDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_show_balance_buyer)
        val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog).setView(view).setTitle("Please wait").show()
        alertDialog.setCancelable(false)

        session = SessionManager(applicationContext)
        drawer = findViewById(R.id.drawerLayout17)
        navView= findViewById(R.id.navView17)
        toggle = ActionBarDrawerToggle(this,drawer, R.string.open,R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        val actionbar = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true)
        // The intents are built once and reused each time the matching drawer item is tapped.
        val intent1 = Intent( application, MainActivityBuyer::class.java)
        val intent2 = Intent( application, MainActivityAccountDetailsBuyer::class.java)
        val intent3 = Intent( application, MainActivityOrdersBuyer::class.java)
        val intent4 = Intent( application, MainActivityAddressBuyer::class.java)
        val intent5 = Intent( application, MainActivityAddedSellerBuyer::class.java)
        val intent6 = Intent( application, MainActivityRequestBuyer::class.java)
        val intent7 = Intent( application, MainActivityBalanceBuyer::class.java)
        val intent8 = Intent( application, MainActivityShowOfflineOrdersBuyer::class.java)
        val intent9 = Intent( application, MainActivityTutorials::class.java)
        // The when is evaluated only for its side effects; returning true marks the tapped item as
        // handled whether or not its id matched a branch.
        navView.setNavigationItemSelectedListener{
            (when(it.itemId) {
                R.id.home -> startActivity(intent1)
                R.id.accountDetails -> startActivity(intent2)
                R.id.orders -> startActivity(intent3)
                R.id.yourAddresses -> startActivity(intent4)
                R.id.yourSellers -> startActivity(intent5)
                R.id.requests -> startActivity(intent6)
                R.id.balancePayements -> startActivity(intent7)
                R.id.offlineOrders -> startActivity(intent8)
                R.id.logout-> logoutUser()
                R.id.tutorial-> startActivity(intent9)
                else -> {}
            })
            true
        }
        // If getId returns null, toString yields the text null rather than throwing, so these
        // fields are always set.
        mid = session.getId().toString()
        sid = session.getSid().toString()
        session.checkLogin()
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView26)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        seller = findViewById(R.id.textView36)
        balance = findViewById(R.id.textView37)
        mOpenBalanceListView = findViewById(R.id.listViewOpenBalance)
        mBalanceList = ArrayList()

        // The delay runs openBalance on the main thread after onCreate finishes; the views and
        // mBalanceList are assigned above, so they exist when the reply arrives.
        Handler().postDelayed({
            openBalance()
        }, 500)
    }

    private fun logoutUser() {
        session.LogoutUser()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes the home button tap to open or close the drawer; other items fall
        // through to the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openBalance(){
        // Form-encoded POST
        val stringRequest = object : StringRequest(Request.Method.POST, URL_OPEN_BALANCE_BUYER,Response.Listener<String> {
                response ->
            try {
                val jsonObject = JSONObject(response)
                // The server flags failure with error true plus a message; balances, sName and
                // balance are read only when error is false. For example, a reply with balance 250
                // shows Total Balance: 250.
                if (!jsonObject.getBoolean("error")) {
                    val jsonArray = jsonObject.getJSONArray("balances")
                    seller.text = jsonObject.getString("sName")
                    val name=jsonObject.getString("sName")
                    session.putName("$name")
                    balance.text = "Total Balance: "+ jsonObject.getString("balance")
                    // Each array element must carry orderId, amount and time; a missing key throws
                    // JSONException, which stops the loop and dismisses the dialog, while items
                    // added earlier stay shown.
                    for (i in 0 until jsonArray.length()) {
                        val balanceItem: JSONObject = jsonArray.getJSONObject(i)
                        val orderId = balanceItem.getString("orderId")
                        val amount = balanceItem.getString("amount")
                        val time = balanceItem.getString("time")
                        val balanceList = balanceList1( orderId,amount,time)
                        mBalanceList.add(balanceList)
                        // The adapter is rebuilt and reattached after every item, so the final
                        // pass shows all entries.
                        val adapter = balanceAdapter1(this, mBalanceList)
                        mOpenBalanceListView.adapter = adapter
                        mOpenBalanceListView.itemsCanFocus
                    }
                    alertDialog.dismiss()
                } else {
                    Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                } }catch (e:JSONException) {
                e.printStackTrace()
                alertDialog.dismiss()
            }
        }, Response.ErrorListener { volleyError ->
            Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            alertDialog.dismiss()
        }) {
            // Volley encodes this map as the form body of the POST.
            override fun getParams(): Map<String, String> {
                val map: MutableMap<String, String> = HashMap()
                map["mid"] = mid
                map["sid"]=sid
                return map
            }
        }
        // If the instance is null the request is never sent and the dialog is not dismissed.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
