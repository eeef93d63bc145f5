/*
 * Collects an order number and code, and on a button tap shows a styled wait dialog that cannot be
 * cancelled, then posts both with the session id through Delivery1OrderRequest. The reply decides
 * the next step. On success, cid and the prefixed amount are saved in the session and the
 * buyer-location map opens. A server error shows its message, a parse failure only closes the
 * dialog, and Delivery1ErrorListener handles network errors. The drawer toggle must be added as a
 * drawer listener and synced before the home button can drive it through onOptionsItemSelected.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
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
 * Same delivery confirmation as MainActivityDelivery, plus a navigation drawer with logout and a
 * banner ad.
 */
class MainActivityDelivery1 : AppCompatActivity() {

    lateinit var session: SessionManager
    private val classUrl: url = url()
    val URL_DELIVERY = classUrl.URL_ROOT + "orderDeliver"

    /**
     * Read once in onCreate, so every request sends the id the session held when this screen
     * opened.
     */
    lateinit var mid: String
    lateinit var order: EditText
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var button: Button

    lateinit var toggle: ActionBarDrawerToggle
    lateinit var code: EditText
    /**
     * Recreated on every tap; the response listener and Delivery1ErrorListener both dismiss
     * whichever dialog was shown last.
     */
    lateinit var alertDialog: AlertDialog
    lateinit var mAdView: AdView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_delivery1)

        session = SessionManager(applicationContext)
        mid = session.getId().toString()

        button = findViewById(R.id.button53)
        order = findViewById(R.id.editTextTextPersonName20)
        code = findViewById(R.id.editTextTextPersonName21)

        drawer = findViewById(R.id.drawerLayout302)
        navView = findViewById(R.id.navView302)

        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        // Matches the toggle's indicator to the drawer's current state; it is registered as a
        // listener first so that later slides keep the indicator in step.
        toggle.syncState()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Every item tap is reported as handled by returning true, but only logout3 does anything.
        navView.setNavigationItemSelectedListener {
            if (it.itemId == R.id.logout3) {
                logoutUser()
            }
            true
        }
        ///////////////////Ad/////////////////

        MobileAds.initialize(this) { }
        mAdView = findViewById(R.id.adView30)
        val adRequest: AdRequest = AdRequest.Builder().build()
        // loadAd is called right after initialize, without waiting for its completion callback.
        mAdView.loadAd(adRequest)

        button.setOnClickListener {
            val dialogView =
                LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
            val alertDialogBuilder = AlertDialog.Builder(this, R.style.CustomDialog)
                .setView(dialogView)
                .setTitle("Please wait")
            alertDialog = alertDialogBuilder.show()
            alertDialog.setCancelable(false)
            // Unlike MainActivityDelivery, the field values are read inside orderDeliver rather
            // than passed in, though still at tap time.
            orderDeliver()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle gets the home button tap first so it can open or close the drawer before
        // normal menu handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    private fun logoutUser() {
        // This method does not finish the activity or navigate anywhere itself; any further effect
        // comes from SessionManager.LogoutUser.
        session.LogoutUser()
    }

    private fun orderDeliver() {
        val stringRequest: StringRequest = Delivery1OrderRequest(
            mid,
            order.text.toString(),
            code.text.toString(),
            URL_DELIVERY,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    if (!obj.getBoolean("error")) {
                        val cid = obj.getString("cid")
                        session.putSid(cid)
                        session.putAmount("Amount: " + obj.getString("amount") )

                             val intent =
                            Intent(application, MapsActivityBuyerLocation::class.java)
                        startActivity(intent)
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
                    // Parse failures show no toast here, unlike in MainActivityDelivery; the
                    // dialog is only dismissed.
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Delivery1ErrorListener(this)
        )
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

}
