/*
 * Shows a buyer one seller's menu categories, with the seller's phone, address and the buyer's
 * cart count. onCreate shows a loading dialog that can't be cancelled, sets up the navigation
 * drawer and ad banner, reads mid, seller and sid from the session, and after 500 ms calls
 * loadMenu. loadMenu posts mid and sid to showCatSeller and fills the list. Only when that
 * succeeds does it call cartNumber, which posts the same pair to cartItemsBuyer and writes the
 * count on the cart button. When both requests succeed, the dialog closes only after the cart
 * count arrives.
 */
package com.solletor.paaskidukaan2

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ListAdapter
import android.widget.ListView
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

class MainActivitySellerCategoriesBuyer : AppCompatActivity() {

    lateinit var session: SessionManager

    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toggle: ActionBarDrawerToggle

    /**
     * Both endpoints are built from url().URL_ROOT and get the same mid and sid form fields.
     */
    private val classUrl = url()
    val URL_SHOW_CAT_SELLER = classUrl.URL_ROOT + "showCatSeller"
    val URL_CART_ITEMS = classUrl.URL_ROOT+ "cartItemsBuyer"


    //LOADING DIALOG
    lateinit var alertDialog: AlertDialog


    //this is to show ads
    lateinit var mAdView: AdView

    /**
     * mid, seller and sid are set in onCreate before loadMenu is scheduled, so getParams can read
     * them; seller holds the session's getOrderNo value and is shown as the header.
     */
    lateinit var seller : String
    lateinit var mid: String
    lateinit var sid: String
    lateinit var cartButton: Button
    lateinit var mMenuListView: ListView
    /**
     * Starts empty in onCreate and grows by one entry per element of the server's menu array.
     */
    lateinit var mMenuList: MutableList<menuList>
    lateinit var sellerText: TextView
    lateinit var phone: TextView
    lateinit var address: TextView

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_seller_categories_buyer)

        //LOADING DIALOG
        val view: View = LayoutInflater.from(this@MainActivitySellerCategoriesBuyer).inflate(R.layout.loading_dialog,null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@MainActivitySellerCategoriesBuyer,R.style.CustomDialog).setView(view).setTitle("Please wait")
        // show() displays the dialog at once; with setCancelable(false) only the request callbacks
        // can close it.
        alertDialog = builder.show()
        alertDialog.setCancelable(false)

        session = SessionManager(applicationContext)


        drawer = findViewById(R.id.drawerLayout31)
        navView = findViewById(R.id.navView31)
        // Registering the toggle as a drawer listener and calling syncState keeps the action bar
        // icon matched to the drawer state.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The Intents are built once here and reused on every drawer selection.
        val home: Intent = Intent(application, MainActivityBuyer::class.java)
        val accountDetails: Intent = Intent(application, MainActivityAccountDetailsBuyer::class.java)
        val orders: Intent = Intent(application, MainActivityOrdersBuyer::class.java)
        val yourAddresses: Intent = Intent(application, MainActivityAddressBuyer::class.java)
        val yourSellers = Intent(application, MainActivityAddedSellerBuyer::class.java)
        val requests = Intent(application, MainActivityRequestBuyer::class.java)
        val balance = Intent(application, MainActivityBalanceBuyer::class.java)
        val offlineOrders = Intent(application, MainActivityShowOfflineOrdersBuyer::class.java)
        val tutorial = Intent(application, MainActivityTutorials::class.java)

        navView.setNavigationItemSelectedListener{

            when(it.itemId){

                R.id.home-> startActivity(home)
                R.id.accountDetails->  startActivity(accountDetails)
                R.id.orders-> startActivity(orders)
                R.id.yourAddresses->startActivity(yourAddresses)
                R.id.yourSellers-> startActivity(yourSellers)
                R.id.requests->startActivity(requests)
                R.id.balancePayements->startActivity(balance)
                R.id.logout-> logoutUser()
                R.id.offlineOrders-> startActivity(offlineOrders)
                R.id.tutorial->startActivity(tutorial)
            }
            // Returning true marks the tapped item as handled for every id, including ids with no
            // matching branch.
            true
        }

        mid = session.getId().toString()
        seller = session.getOrderNo().toString()
        sid = session.getSid().toString()

        session.checkLogin()

        //is to show ads
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView25)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        sellerText = findViewById(R.id.textView64)
        phone = findViewById(R.id.textView114)
        cartButton = findViewById(R.id.button61)
        address = findViewById(R.id.textView45)
        sellerText.text = seller


        cartButton.setOnClickListener {
            val cartIntent: Intent = Intent(application, MainActivityBuyerCart::class.java)
            startActivity(cartIntent)
        }





        mMenuListView = findViewById(R.id.listViewSide2)
        mMenuList = ArrayList()

        // The no-argument Handler posts to the current (main) thread, so loadMenu and its UI
        // updates start on the main thread 500 ms later.
        Handler().postDelayed({ loadMenu()
        }, 500)


    }

    private fun logoutUser(){
        session.LogoutUser()
    }

    /**
     * The toggle takes the action bar home clicks that open or close the drawer; other items go to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (toggle.onOptionsItemSelected(item)){
            true
        }else super.onOptionsItemSelected(item)
    }


    /**
     * On success the view shows phone, address and menu entries and then calls cartNumber, which
     * closes the dialog; on a server error, a network error or a JSON error the dialog is closed
     * here instead.
     */
    private fun loadMenu() {
        //sends mid and sid to server

        val stringRequest: StringRequest = object :
            StringRequest(Method.POST, URL_SHOW_CAT_SELLER, Response.Listener { response ->

                try {

                    val obj = JSONObject(response)
                    // A false "error" flag means success; after that "phone", "address" and "menu"
                    // must all be present, or getString or getJSONArray throws a JSONException and
                    // the catch below closes the dialog.
                    if (!obj.getBoolean("error")) {
                        phone.text = "Phone: "+obj.getString("phone")
                        address.text = "Address: "+obj.getString("address")

                        val array = obj.getJSONArray("menu")

                        // Each array element adds its "menu" string, so an array of three objects
                        // gives three rows; an empty array sets no adapter, but cartNumber still
                        // runs.
                        for (i in 0 until array.length()) {

                            val objectName = array.getJSONObject(i)

                            val menuList = menuList(
                                objectName.getString("menu")

                            )
                            mMenuList.add(menuList)

                            // The adapter is rebuilt and set on every pass, so after the loop the
                            // list view shows the full list.
                            val munuAdapter: ListAdapter = munuAdapter2(this, mMenuList)
                            mMenuListView.adapter = munuAdapter
                            mMenuListView.itemsCanFocus
                        }
                        //to show cart number
                        cartNumber()



                    } else {
                        // cartNumber is not called on this path, so the dialog has to be closed
                        // here.
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        //LOADING DIALOG
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    //LOADING DIALOG
                    alertDialog.dismiss()
                }
            }, Response.ErrorListener { error ->
                Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                //LOADING DIALOG
                alertDialog.dismiss()
            }) {
            // Volley sends this map as the POST form body; the two fields are the session values
            // read in onCreate.
            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()

                params["mid"] = mid
                params["sid"] = sid


                return params
            }
        }

        // When VolleySingleton.instance is null the request is not queued and no callback closes
        // the loading dialog.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }//loadMenu ends

    /**
     * Runs only after loadMenu succeeds and closes the loading dialog on every path.
     */
    private fun cartNumber() {
        //sends mid and sid to server
        val stringRequest: StringRequest = object :
            StringRequest(Method.POST, URL_CART_ITEMS, Response.Listener { response ->

                try {

                    val obj = JSONObject(response)
                    if (!obj.getBoolean("error")) {
                        //LOADING DIALOG
                        alertDialog.dismiss()
                        // The dialog is closed before "number" is read, so it is already gone if
                        // that key is missing and the catch runs.
                        cartButton.text =  obj.getString("number")

                    } else {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        //LOADING DIALOG
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    //LOADING DIALOG
                    alertDialog.dismiss()
                }
            }, Response.ErrorListener {
                // Every Volley failure shows this same message, whatever its cause.
                Toast.makeText(applicationContext,"No internet connection", Toast.LENGTH_LONG).show()
                //LOADING DIALOG
                alertDialog.dismiss()
            }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()

                params["mid"] = mid
                params["sid"] = sid



                return params
            }

        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }//cartNumber ends





}
