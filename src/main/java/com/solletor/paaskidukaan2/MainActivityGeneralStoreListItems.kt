/*
 * Shows a signed-in seller's items for one category, fetched from the server and listed on screen,
 * with a side drawer for moving to other seller screens. onCreate opens a loading dialog that the
 * user cannot close, sets up the drawer and banner ad, and reads the seller id and category from
 * SessionManager into mid and cat. After a 500 ms delay it calls loaditems, which POSTs those two
 * values and turns each returned JSON entry into an itemList2 row shown through itemAdapter2. The
 * success, server-error, parse-failure and network-failure branches each close the loading dialog.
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

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

import org.json.JSONException
import org.json.JSONObject

class MainActivityGeneralStoreListItems : AppCompatActivity() {
    lateinit var mAdView : AdView
    /**
     * Starts empty in onCreate; loaditems appends to it without clearing it, and the adapter reads
     * this same list.
     */
    lateinit var mItemList: MutableList<itemList2>
    lateinit var mItemListView: ListView
    /**
     * mid and cat are read from the session in onCreate before loaditems is scheduled, so
     * getParams always sees them set.
     */
    lateinit var mid:String
    private val classUrl = url()
    /**
     * The endpoint is URL_ROOT from url() with "showDatabaseItem" appended.
     */
    val URL_SHOW_DATABASE_ITEM = classUrl.URL_ROOT + "showDatabaseItem"
    lateinit var toggle: ActionBarDrawerToggle

    lateinit var navView: NavigationView
    lateinit var drawer: DrawerLayout
    lateinit var session: SessionManager

    lateinit var cat:String
    /**
     * Shown at the start of onCreate and closed only by loaditems' callbacks.
     */
    lateinit var alertDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_general_store_list_items)

        val loadingView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        alertDialog = AlertDialog.Builder(this,R.style.CustomDialog)
            .setView(loadingView)
            .setTitle("Please wait")
            .show()
        // The dialog cannot be dismissed by the user, so the request's outcome is what closes it.
        alertDialog.setCancelable(false)
        session = SessionManager(applicationContext)

        drawer = findViewById(R.id.drawerLayout30)
        navView = findViewById(R.id.navView30)
        // Registering the toggle as a drawer listener keeps the action-bar icon in step with the
        // drawer; syncState matches it to the drawer's current state.
        toggle = ActionBarDrawerToggle(this,drawer, R.string.open,R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // These Intents are built once and reused each time a drawer entry is picked.
        val homeSeller = Intent(application, MainActivityseller::class.java)
        val accountDetailsSeller = Intent(application, MainActivityAccountDetailsSeller::class.java)
        val ordersSeller = Intent(application, MainActivityOrdersSeller::class.java)
        val buyerSeller = Intent(application, MainActivityAddedBuyerSeller::class.java)
        val requestSeller = Intent(application, MainActivityRequestSeller::class.java)
        val balanceSeller = Intent(application, MainActivityBalanceSeller::class.java)
        val tutorialSeller = Intent(application, MainActivityTutorials::class.java)

        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.logout1 -> {
                    logoutUser()
                }
                R.id.home1 -> {
                    startActivity(homeSeller)
                }
                R.id.accountDetails1 -> {
                    startActivity(accountDetailsSeller)
                }
                R.id.orders1 -> {
                    startActivity(ordersSeller)
                }
                R.id.yourBuyers -> {
                    startActivity(buyerSeller)
                }
                R.id.requests1 -> {
                    startActivity(requestSeller)
                }
                R.id.balancePayements1 -> {
                    startActivity(balanceSeller)
                }
                R.id.tutorial1 -> {
                    startActivity(tutorialSeller)
                }
            }
            // Returning true marks the tapped entry as handled, including ids not matched above.
            return@setNavigationItemSelectedListener true
        }
        // Kotlin's toString() on a null value yields the text "null", which would then be sent as
        // the parameter.
        mid = session.getId().toString()
        cat = session.getMenu().toString()
        session.checkLogin()
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView12)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        actionBar?.setTitle(cat)
        supportActionBar?.setTitle(cat)
        mItemListView = findViewById(R.id.listViewMain1)
        mItemList = ArrayList()
        // Handler() binds to this thread's looper, so loaditems runs on the main thread 500 ms
        // after onCreate.
        Handler().postDelayed(Runnable {
            loaditems()
        }, 500)
    }

    private fun logoutUser(){
        session.LogoutUser()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes the home button to open or close the drawer; other items fall
        // through to the default handling.
        if(toggle.onOptionsItemSelected(item)){
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loaditems() {
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, URL_SHOW_DATABASE_ITEM,
                Response.Listener { response ->
                    try {
                        val obj = JSONObject(response)
                        // A missing or non-boolean "error" key throws JSONException, which the
                        // catch below handles by just closing the dialog.
                        val error = obj.getBoolean("error")
                        // error will be boolean variable
                        if (!error) {
                            val array = obj.getJSONArray("item")
                            // Each entry needs string keys id, item, barcode and price; a missing
                            // key throws partway, keeping the rows already added. For an empty
                            // array no adapter is set and the list stays blank.
                            for (i in 0 until array.length()) {
                                val userJson = array.getJSONObject(i)
                                val id: String = userJson.getString("id")
                                val item = userJson.getString("item")
                                val barcode = userJson.getString("barcode")
                                val price = userJson.getString("price")
                                val itemList = itemList2(id, item, barcode, price)
                                mItemList.add(itemList)

                                // The adapter wraps mItemList itself, so the rows added so far are
                                // what it shows.
                                val adapter = itemAdapter2(this@MainActivityGeneralStoreListItems, mItemList)
                                //setting adapter to listview
                                mItemListView.adapter = adapter
                                mItemListView.itemsCanFocus
                            }
                            alertDialog.dismiss()
                        }
                        else{
                            // The server's "message" text is shown to the user as given.
                            Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        alertDialog.dismiss()
                    }
                }, Response.ErrorListener { error ->
            Toast.makeText(applicationContext ,"No internet connection",Toast.LENGTH_LONG).show()
            // Any Volley failure, whatever its cause, is reported to the user as a lost
            // connection.
            alertDialog.dismiss()
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                params["cat"] = cat
                return params
            }
        }
        // Volley delivers the response and error callbacks on the main thread, so they can touch
        // the views and dialog directly.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
