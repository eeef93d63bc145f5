/*
 * Shows the signed-in buyer's name, gender and phone number from the server, on a screen with a
 * navigation drawer and a banner ad. onCreate opens a loading dialog that cannot be cancelled,
 * links the drawer items to the other buyer screens, stores the session id in mid, binds the text
 * views, and then schedules loadDetails for half a second later. loadDetails posts mid through the
 * shared Volley queue and writes the JSON reply into the views. Every response and error path
 * closes the dialog that onCreate opened.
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

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

import org.json.JSONException
import org.json.JSONObject

class MainActivityAccountDetailsBuyer : AppCompatActivity() {

    lateinit var toggle: ActionBarDrawerToggle
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var mAdView: AdView
    lateinit var session: SessionManager
    lateinit var mid: String
    lateinit var name: TextView
    lateinit var gender: TextView
    lateinit var phone: TextView
    private val classUrl = url()
    /**
     * Property initializers run in declaration order, so classUrl must stay above this line or it
     * would still be unset here.
     */
    val URL_SHOW_ACCOUNT_DETAILS_BUYER = classUrl.URL_ROOT+"accountDetailsBuyer"
    lateinit var alertDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_account_details_buyer)

        // This dialog is shown first and made non-cancellable below, so back cannot close it. Only
        // the callbacks in loadDetails dismiss it.
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog).setView(LayoutInflater.from(this).inflate(R.layout.loading_dialog,null))
                .setTitle("Please wait").show()
        alertDialog.setCancelable(false)

        drawer = findViewById(R.id.drawerLayout1)
        navView = findViewById(R.id.navView1)
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val homeIntent = Intent(application, MainActivityBuyer::class.java)
        val accountDetailsIntent = Intent(application, MainActivityAccountDetailsBuyer::class.java)
        val ordersIntent = Intent(application, MainActivityOrdersBuyer::class.java)
        val addressIntent = Intent(application, MainActivityAddressBuyer::class.java)
        val sellersIntent = Intent(application, MainActivityAddedSellerBuyer::class.java)
        val requestIntent = Intent(application, MainActivityRequestBuyer::class.java)
        val balanceIntent = Intent(application, MainActivityBalanceBuyer::class.java)
        val offlineOrdersIntent =
            Intent(application, MainActivityShowOfflineOrdersBuyer::class.java)
        val tutorialIntent = Intent(application, MainActivityTutorials::class.java)

        // Returning true marks the tapped item as handled. Choosing accountDetails starts another
        // copy of this same activity, and ids not listed here do nothing.
        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home -> startActivity(homeIntent)
                R.id.accountDetails -> startActivity(accountDetailsIntent)
                R.id.orders -> startActivity(ordersIntent)
                R.id.requests -> startActivity(requestIntent)
                R.id.offlineOrders -> startActivity(offlineOrdersIntent)
                R.id.yourAddresses -> startActivity(addressIntent)
                R.id.yourSellers -> startActivity(sellersIntent)
                R.id.balancePayements -> startActivity(balanceIntent)
                R.id.tutorial -> startActivity(tutorialIntent)
                R.id.logout -> logoutUser()
            }
            true
        }

        session = SessionManager(applicationContext)

        mid = session.getId().toString()




        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView1)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        name = findViewById(R.id.name)
        gender = findViewById(R.id.gender)
        phone = findViewById(R.id.address)

        // loadDetails runs on the main thread 500 ms after this point. The views and mid that it
        // reads are already assigned by then.
        Handler().postDelayed({
            loadDetails()
        },500)

    }
    private fun logoutUser() {
        session.LogoutUser()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle handles a tap on the home (up) button by opening or closing the drawer. Other
        // items fall through to the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    private fun loadDetails() {
        //creating a string request to send request to the url
        val stringRequest = object : StringRequest(Method.POST,URL_SHOW_ACCOUNT_DETAILS_BUYER,
            Response.Listener { response ->
                try {
                    //getting the whole json object from the response
                    val obj = JSONObject(response)
                    // A reply such as {"error": false, "name": ..., "gender": ..., "phone": ...}
                    // fills the three views. A missing key makes getString throw, which lands in
                    // the catch below and only closes the dialog.
                    if (!obj.getBoolean("error")) {
                        name.setText(obj.getString("name"))
                        gender.setText(obj.getString("gender"))
                        phone.setText(obj.getString("phone"))
                        alertDialog.dismiss()
                    } else {
                        // When error is true, the server's message appears as a toast and the
                        // views keep their layout text.
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG)
                            .show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                // Volley sends any failure here, including timeouts and server error codes, and
                // each one is reported as no internet connection.
                alertDialog.dismiss()
            }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Volley encodes these pairs as the form body of the POST.
                val params = HashMap<String, String>()
                params["mid"] = mid
                return params
            }
        }

        // If the instance is null, the request is never queued and the dialog stays open.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
