/*
 * Shows a buyer's running balance with each seller. onCreate puts up a loading dialog the user
 * cannot cancel, reads the buyer id from the session, and sets up the navigation drawer and the
 * banner ad; half a second later it calls loadBalance. loadBalance sends a BalanceRequest through
 * the Volley queue. On success the reply is parsed into mBalanceList and bound to the ListView;
 * the server-error case, a JSONException and BalanceErrorListener on a network failure each
 * dismiss the shared alertDialog. The dialog, mid and the list are fields because these callbacks
 * use them after onCreate has returned.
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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

import org.json.JSONException
import org.json.JSONObject

class MainActivityBalanceBuyer : AppCompatActivity() {
    private val classUrl = url()
    /**
     * The endpoint name is appended straight onto the root, with no separator added, so URL_ROOT
     * must supply any trailing path separator.
     */
    val URL_SHOW_BALANCE_BUYER = classUrl.URL_ROOT+"showBalance"
    /**
     * Shared with BalanceErrorListener, which also dismisses it; it is created in onCreate before
     * any request is sent.
     */
    lateinit var alertDialog: AlertDialog
    /**
     * Filled only by loadBalance, which appends entries and never clears the list.
     */
    lateinit var mBalanceList: MutableList<balanceList>
    lateinit var mBalanceListView: ListView
    lateinit var mAdView : AdView

    //drawer stuff
    lateinit var drawer: DrawerLayout
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var navView: NavigationView

    //session variables declared
    lateinit var session: SessionManager
    lateinit var mid: String



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_balance_buyer)

        //creating alert dialog
        val dialogueView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog)
            .setView(dialogueView)
            .setTitle("Please wait")
            .show()
        // With cancelling turned off, the user cannot close the dialog; only the request callbacks
        // dismiss it.
        alertDialog.setCancelable(false)

        //getting handle of sessions
        session = SessionManager(applicationContext)
        // Becomes the "mid" form parameter of the request. If getId returns null, Kotlin's
        // toString gives the text "null".
        mid = session.getId().toString()
        //================================================//
        //DRAWER
        //================================================//

        drawer = findViewById(R.id.drawerLayout5)
        navView = findViewById(R.id.navView5)

        // Links the action bar's home button to the drawer. syncState then matches the icon to the
        // drawer's current open or closed state.
        toggle = ActionBarDrawerToggle(
            this,
            drawer,
            R.string.open,
            R.string.close
        )

        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The intents are built once here and reused on every drawer selection.
        val intentHome                  = Intent(getApplication(), MainActivityBuyer::class.java)
        val intentAccountDetails        = Intent(getApplication(), MainActivityAccountDetailsBuyer::class.java)
        val intentOrder                 = Intent(getApplication(), MainActivityOrdersBuyer::class.java)
        val intentAddress               = Intent(getApplication(), MainActivityAddressBuyer::class.java)
        val intentAddedSellers          = Intent(getApplication(), MainActivityAddedSellerBuyer::class.java)
        val intentRequest               = Intent(getApplication(), MainActivityRequestBuyer::class.java)
        val intentBalance               = Intent(getApplication(), MainActivityBalanceBuyer::class.java)
        val intentShowOrdersOffline     = Intent(getApplication(), MainActivityShowOfflineOrdersBuyer::class.java)
        val intentTutorials             = Intent(getApplication(), MainActivityTutorials::class.java)

        navView.setNavigationItemSelectedListener {
            when(it.itemId) {
                R.id.home                   -> {startActivity(intentHome)}
                R.id.accountDetails         -> {startActivity(intentAccountDetails)}
                R.id.orders                 -> {startActivity(intentOrder)}
                R.id.yourSellers            -> {startActivity(intentAddedSellers)}
                R.id.yourAddresses          -> {startActivity(intentAddress)}
                R.id.requests               -> {startActivity(intentRequest)}
                R.id.balancePayements           -> {startActivity(intentBalance)}
                R.id.offlineOrders           -> {startActivity(intentShowOrdersOffline)}
                R.id.tutorial               -> {startActivity(intentTutorials)}
                // Logout is handed to the session; no activity is started from this screen.
                R.id.logout                 -> {logoutUser()}
            }
            // Returning true tells NavigationView the tap was handled, so the item is shown as
            // selected.
            true

        }
        //================================================//
        //DRAWER ENDS
        //================================================//
        session.checkLogin()

        //AD STUFF
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView5)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        //AD STUFF ENDS

        //finding List View
        mBalanceListView = findViewById(R.id.listVIewBalance)
        // Created before the delayed loadBalance call runs, since its success path appends to this
        // list.
        mBalanceList = ArrayList()

        //load balance after half a second
        Handler().postDelayed( {loadBalance()}, 500)

    }

    //================================================//
    //LOGOUT USER
    //================================================//
    private fun logoutUser() {
        session.LogoutUser()
    }

    //================================================//
    //CLICK FUNCTION FOR TOGGLE BUTTON
    //================================================//
    override fun onOptionsItemSelected(
        item: MenuItem
    ): Boolean {
        // The toggle uses up taps on the home button to open or close the drawer; all other menu
        // items go on to the default handling.
        if (toggle.onOptionsItemSelected(item)){
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    //================================================//
    //GETTING BALANCE
    //================================================//
    private fun loadBalance() {
        val stringRequest = BalanceRequest(mid, URL_SHOW_BALANCE_BUYER,
            Response.Listener {
                    s ->
                try {
                    // Expected reply: a boolean "error"; when it is false, a "balance" array of
                    // objects with "sid", "seller" and "balance"; otherwise a "message". A missing
                    // key throws JSONException, which is caught below.
                    val obj = JSONObject(s)
                    //to check if there is a error in getting the balance
                    if (!obj.getBoolean("error")) {
                        //creating an array of balance entries
                        val array = obj.getJSONArray("balance")
                        // When the array has no items the range 0..-1 is empty, so no rows are
                        // added and only the dialog is dismissed.
                        for (i in 0..(array.length() - 1)) {
                            //getting each entry
                            val objects = array.getJSONObject(i)
                            val sid = objects.getString("sid")
                            val name = objects.getString("seller")
                            val balance = objects.getString("balance")


                            //balance with this seller
                            val sellers = balanceList(sid, name, balance)
                            mBalanceList.add(sellers)


                            //create balance adapter
                            val adapter = balanceAdapter(this, mBalanceList)
                            mBalanceListView.adapter = adapter

                            mBalanceListView.itemsCanFocus
                        }

                        //display balance
                        alertDialog.dismiss()
                    } else {
                        // Shows the server's own explanation in place of the list, which stays
                        // empty.
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG)
                            .show()

                        alertDialog.dismiss()
                    }
                }catch (e: JSONException){
                    // The stack trace goes to the log, and the dialog is still dismissed so the
                    // screen is usable. Rows added before the bad entry stay shown.
                    e.printStackTrace()

                    alertDialog.dismiss()
                }
            },
            BalanceErrorListener(this))

        // Because of ?., nothing is queued when VolleySingleton.instance is null, so neither
        // listener runs and the dialog stays open.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }
}
