/*
 * Shows a seller screen with a navigation drawer, a banner ad and a list of menu entries fetched
 * from a server. onCreate shows a loading dialog that the user cannot cancel, wires drawer items
 * to other activities, reads the session id and schedules loadMenu half a second later. loadMenu
 * posts the id through a Volley string request, and its response listener parses a JSON object,
 * fills mMenuList and binds it to the ListView. The dialog, list and mid are shared between
 * onCreate and the network callbacks, so they must all be set before the delayed call runs.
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
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

import org.json.JSONException
import org.json.JSONObject

class MainActivityGeneralStoreList : AppCompatActivity() {

    //TODO DATABASE
    private val classUrl = url()
    /**
     * Built by appending the endpoint name to URL_ROOT from url(); loadMenu posts to this address.
     */
    val URL_SHOW_CAT_DATABASE = classUrl.URL_ROOT + "showCatDatabase"
    //TODO SIDE MENU
    lateinit var navView : NavigationView
    lateinit var toggle : ActionBarDrawerToggle
    lateinit var drawer: DrawerLayout
    //TODO SESSION
    lateinit var session: SessionManager
    //TODO GETTING ID
    lateinit var mid : String
    //TODO ALERT DS
    lateinit var alertDialog: AlertDialog
    //TODO ADS
    lateinit var mAdView : AdView

    //TODO LIST
    lateinit var mMenuListView : ListView
    /**
     * Only loadMenu's response handler adds to this list, and nothing clears it, so each
     * successful load appends its entries after any already present.
     */
    lateinit var mMenuList : MutableList <menuList>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_general_store_list)

        //TODO alertdialog
        val inflater = LayoutInflater.from(this)
        val mView2 = inflater.inflate(R.layout.loading_dialog, null)
        // show() displays the dialog at once, and making it non-cancelable afterwards means the
        // back button cannot close it, so only loadMenu's callbacks dismiss it.
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog)
            .setView(mView2)
            .setTitle("Please wait")
            .show()
        alertDialog.setCancelable(false)

        //TODO SESSION
        session = SessionManager(applicationContext)
        //TODO SIDE MENU
        drawer = findViewById(R.id.drawerLayout10)
        navView = findViewById(R.id.navView10)

        // Links the drawer to the action bar, and syncState makes the indicator match the drawer's
        // current open or closed state.
        toggle = ActionBarDrawerToggle(this,drawer,R.string.open,R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        // The action bar can be absent depending on the theme; enabling home-as-up shows the
        // toggle icon, whose taps arrive in onOptionsItemSelected.
        if(supportActionBar!=null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        //TODO S-SIDE MENU
        val home = Intent(getApplication(), MainActivityseller::class.java)
        val accountDetails = Intent(getApplication(), MainActivityAccountDetailsSeller::class.java)
        val orders = Intent(getApplication(), MainActivityOrdersSeller::class.java)
        val yourBuyer = Intent(getApplication(), MainActivityAddedBuyerSeller::class.java)
        val request = Intent(getApplication(), MainActivityRequestSeller::class.java)
        val balancePayments = Intent(getApplication(), MainActivityBalanceSeller::class.java)
        val tutorials = Intent(getApplication(), MainActivityTutorials::class.java)
        // A matching item id starts its prebuilt Intent or logs out; the lambda returns true for
        // every id, unmatched ones included, so each selection counts as handled.
        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home1 -> startActivity(home)
                R.id.accountDetails1 -> startActivity(accountDetails)
                R.id.orders1 -> startActivity(orders)
                R.id.yourBuyers -> startActivity(yourBuyer)
                R.id.requests1 -> startActivity(request)
                R.id.balancePayements1 -> startActivity(balancePayments)
                R.id.tutorial1 -> startActivity(tutorials)
                R.id.logout1 -> logoutUser()
            }
            true
        }
        //TODO E-SIDE MENu

        //TODO GETTING ID
        mid = session.getId().toString()

        //TODO SECURING URL
        session.checkLogin()

        //TODO ADS
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView11)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        //TODO LIST SIDE MENU
        mMenuListView = findViewById(R.id.listViewSide1)
        mMenuList = ArrayList()
        // load the menu shortly after the screen is set up
        Handler().postDelayed({
            loadMenu()
        }, 500)

    }

    //TODO S-SIDE BAR FUNCTIONS
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes home-button taps to open or close the drawer; other items fall
        // through to the default handling.
        if (toggle.onOptionsItemSelected(item)){
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    private fun logoutUser() {
        session.LogoutUser()
    }
    //TODO E-SIDE BAR FUNCTIONS

    //TODO LOAD MENU
    private fun loadMenu() {
        val respHandler = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                try {
                    val jsonObject = JSONObject(response)
                    // If the "error" key is missing or not a boolean, getBoolean throws
                    // JSONException, which the catch below handles by closing the dialog.
                    val error = jsonObject.getBoolean("error")
                    if (!error) {
                        val array = jsonObject.getJSONArray("menu")

                        // For example, a "menu" array of three objects adds three entries, and a
                        // fresh adapter is bound on each pass, so the last binding shows all
                        // three; an empty array binds nothing.
                        for (i in 0 until array.length()) {
                            val menuObject = array.getJSONObject(i)
                            val menu = menuObject.getString("menu")

                            val menuList1 = menuList(menu)
                            mMenuList.add(menuList1)
                            val adapter = menuAdapter1(
                                this@MainActivityGeneralStoreList,
                                mMenuList
                            )
                            mMenuListView.adapter = adapter
                            mMenuListView.itemsCanFocus

                        }

                        // The dialog is dismissed only after the loop, so it stays up while all
                        // rows are added.
                        alertDialog.dismiss()
                    } else {

                        // A response with error set to true carries its own "message" text, which
                        // is shown to the user here.
                        Toast.makeText(
                            applicationContext,
                            jsonObject.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()

                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()

                    alertDialog.dismiss()
                }

            }

        }

        val errorListener = object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                // Any Volley failure, such as a timeout or an HTTP error status, gets this same
                // text.
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG)
                    .show()

                alertDialog.dismiss()
            }

        }


        // A POST whose body is the form fields returned by getParams, sent to the endpoint URL.
        val postRequest = object : StringRequest(
            Request.Method.POST,
            URL_SHOW_CAT_DATABASE,
            respHandler,
            errorListener
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                // The activity's mid is the only POST form field.
                params["mid"] = mid

                return params
            }
        }

        // If the instance is null the request is never queued and the dialog stays open.
        VolleySingleton.instance?.addToRequestQueue(postRequest)
    }
}
