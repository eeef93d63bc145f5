/*
 * Shows the signed-in seller's account details: onCreate raises a non-cancelable "Please wait"
 * dialog, wires the navigation drawer to the other seller screens, loads a banner ad, then posts a
 * delayed call to loadDetails. loadDetails sends the session id as "mid" to the
 * accountDetailsSeller endpoint through Volley and fills five text views from the JSON reply, or
 * shows a toast. Each reply path dismisses the dialog. The views and mid must be set before
 * loadDetails runs, which the 500 ms post after onCreate's assignments ensures, and onDestroy
 * cancels that post.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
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

class MainActivityAccountDetailsSeller : AppCompatActivity() {
    private val classUrl = url()
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var navView: NavigationView
    lateinit var drawer: DrawerLayout
    val URL_SHOW_ACCOUNT_DETAILS_SELLER = classUrl.URL_ROOT + "accountDetailsSeller"
    lateinit var mAdView: AdView
    lateinit var alertDialog: AlertDialog
    lateinit var name: TextView
    lateinit var gender: TextView
    lateinit var phone: TextView
    lateinit var address: TextView
    lateinit var storeName: TextView
    lateinit var session: SessionManager
    lateinit var mid: String
    /**
     * Created while the activity is built on the main thread, so the delayed load and its view
     * updates run on that thread.
     */
    val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_account_details_seller)
        val factory = LayoutInflater.from(this)
        val view = factory.inflate(R.layout.loading_dialog, null)
        // show() puts the dialog up at once, and setCancelable(false) keeps the back key from
        // closing it, so it stays until loadDetails reaches a result or onDestroy runs.
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog).setView(view)
            .setTitle("Please wait")
            .show()
        alertDialog.setCancelable(false)
        session = SessionManager(applicationContext)
        drawer = findViewById(R.id.drawerLayout21)
        navView = findViewById(R.id.navView21)
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Each Intent is built once and reused on every drawer tap, so the flags set in the
        // branches below stay on these objects.
        val home = Intent(application, MainActivityseller::class.java)
        val accountDetails = Intent(application, MainActivityAccountDetailsSeller::class.java)
        val orders = Intent(application, MainActivityOrdersSeller::class.java)
        val buyer = Intent(application, MainActivityAddedBuyerSeller::class.java)
        val requests = Intent(application, MainActivityRequestSeller::class.java)
        val balance = Intent(application, MainActivityBalanceSeller::class.java)
        val analytics = Intent(application, MainActivityAnalyticsSeller::class.java)
        val offlineOrders = Intent(application, MainActivityShowOfflineOrders::class.java)
        val tutorials = Intent(application, MainActivityTutorials::class.java)
        navView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.home1 -> {
                    startActivity(home)
                }
                R.id.accountDetails1 -> {
                    // CLEAR_TOP brings back an existing instance of the target screen and removes
                    // activities above it, rather than stacking a copy.
                    accountDetails.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(accountDetails)
                }
                R.id.orders1 -> {
                    orders.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(orders)
                }
                R.id.yourBuyers -> {
                    startActivity(buyer)
                }
                R.id.requests1 -> {
                    startActivity(requests)
                }
                R.id.balancePayements1 -> {
                    startActivity(balance)
                }
                R.id.analyticsSeller -> {
                    startActivity(analytics)
                }
                R.id.offlineOrders1 -> {
                    offlineOrders.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(offlineOrders)
                }
                R.id.tutorial1 -> {
                    startActivity(tutorials)
                }
                R.id.logout1 -> {
                    logoutUser()
                }
            }
            // Returning true reports every tapped item as handled, including ids not matched
            // above.
            true
        }

        // toString() turns whatever getId() returns into text, so a null id would be sent as the
        // literal "null".
        mid = session.getId().toString()
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView2)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        storeName = findViewById(R.id.storeName)
        name = findViewById(R.id.name)
        gender = findViewById(R.id.gender)
        phone = findViewById(R.id.phone)
        address = findViewById(R.id.address102)
        // The 500 ms delay lets onCreate finish binding the views first, so the response handler
        // never touches an uninitialized lateinit view.
        handler.postDelayed({
            loadDetails()
        },500)

    }

    // Leaving the screen, or rotating it, drops the pending load and its dialog.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        alertDialog.dismiss()
        super.onDestroy()
    }

    private fun logoutUser() {
        session.LogoutUser()
    }

    /**
     * The toggle consumes taps on the action-bar home button to open or close the drawer, and
     * other items fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return (toggle.onOptionsItemSelected(item)) ||
                super.onOptionsItemSelected(item)
    }

    private fun loadDetails() {

        // An anonymous subclass is used so getParams can be overridden, and Volley sends those
        // params form-encoded in the POST body.
        val stringRequest = object :
            StringRequest(Method.POST, URL_SHOW_ACCOUNT_DETAILS_SELLER, Response.Listener { s ->
                try {
                    val obj = JSONObject(s)
                    // A false "error" flag means success. A missing key makes getBoolean or
                    // getString throw JSONException, which lands in the catch below.
                    if (!obj.getBoolean("error")) {
                        // Fields are assigned one by one, so a missing later key leaves the
                        // earlier views filled and the rest unchanged.
                        storeName.text = obj.getString("storeName")
                        name.text = obj.getString("name")
                        gender.text = obj.getString("gender")
                        phone.text = obj.getString("phone")
                        address.text = obj.getString("address")
                        alertDialog.dismiss()
                    } else {
                        // On a server-side failure the server's own "message" text is shown.
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG)
                            .show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    // Malformed JSON is only logged, with no toast, and the dialog still closes.
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            }, Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG)
                    .show()
                alertDialog.dismiss()
            }) {
            override fun getParams(): Map<String, String> {
                // "mid" is the only parameter, so the endpoint identifies the seller by the
                // session id alone.
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                return params
            }
        }
        // If the singleton instance is null, the request is never queued and the dialog stays up
        // until the screen is destroyed.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
