/*
 * Acts as the buyer's home screen. onCreate first shows a loading dialog that cannot be cancelled,
 * then wires a navigation drawer that opens other buyer screens or logs out, and reads the mid,
 * sid and token values from SessionManager. It also loads a banner ad and sends three Volley POST
 * requests through VolleySingleton: one fills the seller list, one writes the cart count onto the
 * cart button, and one sends the stored token to the server. The dialog closes when the seller
 * list has been shown, or when the seller or cart request fails. mid and sid are assigned before
 * any request is queued, so every getParams call can read them.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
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

class MainActivityBuyer : AppCompatActivity() {

    lateinit var session: SessionManager
    lateinit var btnLogout1: Button
    lateinit var alertDialog: AlertDialog
    lateinit var mSellerListView:ListView
    /**
     * Filled by loadSellers with one sellerList entry per seller in the response, and used as the
     * adapter's backing list.
     */
    lateinit var mSellerList:MutableList<sellerList>
    /**
     * Session id as text. It is sent as the "mid" parameter by all three requests.
     */
    lateinit var mid:String
    /**
     * Session sid as text. Only the cart count request sends it.
     */
    lateinit var sid:String
    lateinit var buttonCart: Button
    lateinit var mAdView: AdView
    lateinit var drawer: DrawerLayout
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var navView: NavigationView
    lateinit var token: String

    /**
     * Each endpoint below is URL_ROOT with a path appended directly, with no separator inserted.
     * Any slash must therefore already end URL_ROOT.
     */
    private val classUrl = url()

    val URL_SHOW_SELLERS_BUYER = classUrl.URL_ROOT + "showSellers"
    val URL_UPDATE_TOKEN = classUrl.URL_ROOT + "updateToken"
    val URL_CART_ITEMS = classUrl.URL_ROOT + "cartItemsBuyer"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_buyer)

        // Shown at once, and setCancelable(false) stops back presses and outside taps from closing
        // it. Only the seller and cart response handlers dismiss it.
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog).setView(LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)).setTitle("Please wait").show()
        alertDialog.setCancelable(false)
        
        drawer = findViewById(R.id.drawerLayout)
        navView = findViewById(R.id.navView)
        
        // Links the drawer to the action bar. syncState makes the indicator match the drawer's
        // current open or closed state.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        
        // Shows the home icon. onOptionsItemSelected hands taps on it to the toggle, which opens
        // or closes the drawer.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // These intents are built once and reused on every menu tap. The home entry starts a new
        // instance of this same activity.
        val homeIntent = Intent(application, MainActivityBuyer::class.java)
        val accountDetails = Intent(application, MainActivityAccountDetailsBuyer::class.java)
        val orders = Intent(application, MainActivityOrdersBuyer::class.java)
        val yourAddresses = Intent(application, MainActivityAddressBuyer::class.java)
        val yourSellers = Intent(application, MainActivityAddedSellerBuyer::class.java)
        val requests = Intent(application, MainActivityRequestBuyer::class.java)
        val balancePayements = Intent(application, MainActivityBalanceBuyer::class.java)
        val offlineOrders = Intent(application, MainActivityShowOfflineOrdersBuyer::class.java)
        val tutorial = Intent(application, MainActivityTutorials::class.java)

        navView.setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.logout -> logoutUser()
                R.id.home -> startActivity(homeIntent)
                R.id.accountDetails -> startActivity(accountDetails)
                R.id.yourAddresses -> startActivity(yourAddresses)
                R.id.requests -> startActivity(requests)
                R.id.offlineOrders -> startActivity(offlineOrders)
                R.id.balancePayements -> startActivity(balancePayements)
                R.id.orders -> startActivity(orders)
                R.id.yourSellers -> startActivity(yourSellers)
                R.id.tutorial -> startActivity(tutorial)
            }
            // Returns true for every item, including ids not listed above, so each tap counts as
            // handled.
            true})

        session = SessionManager(applicationContext)

        btnLogout1 = findViewById(R.id.btnLogout1)

        mid = session.getId().toString()
        sid = session.getSid().toString()

        buttonCart = findViewById(R.id.button62)

        session.checkLogin()

        // Initialization is given an empty completion callback. The ad request is made right away
        // without waiting for it to finish.
        MobileAds.initialize(this) { }
        mAdView = findViewById(R.id.adView7)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        buttonCart.setOnClickListener { startActivity(Intent(application,MainActivityBuyerCart::class.java)) }

        mSellerListView = findViewById(R.id.listViewStores)
        mSellerList = ArrayList()

        // Handler() binds to this thread's looper, so loadSellers runs on the main thread 500 ms
        // from now. The cart count request, by contrast, is queued immediately.
        Handler().postDelayed(Runnable { loadSellers() }, 500)
        cartNumber()

        // This button opens MainActivityExploreSellerBuyer.
        btnLogout1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(application, MainActivityExploreSellerBuyer::class.java)
                startActivity(intent)
            }
        })

        token = session.getToken().toString()
        updateToken(token)

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes taps on the drawer icon. All other items fall through to the default
        // handling.
        if (toggle.onOptionsItemSelected(item)){
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    private fun logoutUser() {
        session.LogoutUser()
    }

    /**
     * Posts mid and sid. On success the returned "number" string replaces the cart button's text,
     * so {"error":false,"number":"3"} makes the button read "3". This success path leaves the
     * loading dialog open.
     */
    private fun cartNumber(){
        val stringRequest: StringRequest = object : StringRequest(Method.POST, URL_CART_ITEMS, Response.Listener<String> { response ->
            try {
                val jsonObject = JSONObject(response)
                // getBoolean and getString throw JSONException if a key is missing or has the
                // wrong type. That exception is caught below.
                if (!jsonObject.getBoolean("error")) {
                    buttonCart.text = jsonObject.getString("number")
                } else {
                    Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                alertDialog.dismiss()
            }
        }, Response.ErrorListener {
            // Every Volley failure, whatever its cause, shows this same message.
            Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
            alertDialog.dismiss()
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["mid"] = mid
                params["sid"] = sid
                return params
            }
        }
        // The safe call means no request is sent when VolleySingleton.instance is null.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    /**
     * Posts only mid. For each object in the "sellers" array it reads "sid" and "seller" and
     * appends a sellerList entry.
     */
    private fun loadSellers() {
        val url = URL_SHOW_SELLERS_BUYER

        val stringRequest: StringRequest = object : StringRequest(Method.POST, url, Response.Listener<String> { response ->
            try {
                val jsonObject = JSONObject(response)
                if (!jsonObject.getBoolean("error")) {
                    val jsonArray = jsonObject.getJSONArray("sellers")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject1 = jsonArray.getJSONObject(i)
                        val mSellerId = jsonObject1.getString("sid")
                        val mSellerName = jsonObject1.getString("seller")

                        val seller = sellerList(mSellerId,mSellerName)
                        mSellerList.add(seller)

                        // A new adapter is built and assigned on every pass, so the one built on
                        // the last pass is what the list shows. With three sellers, three adapters
                        // are created and the third holds all three entries. With an empty array
                        // no adapter is set, but the dialog is still dismissed.
                        val adapterList = sellerAdapter(this, mSellerList)
                        mSellerListView.adapter = adapterList
                        mSellerListView.itemsCanFocus

                    }
                    // Reached only after the whole array has parsed. A bad entry jumps to the
                    // catch block instead, and entries added before it remain in the list.
                    alertDialog.dismiss()
                } else {
                    Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                alertDialog.dismiss()
            }
        }, Response.ErrorListener {
            Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
            alertDialog.dismiss()
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["mid"] = mid
                return params
            }
        }
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

     /**
      * Posts mid and the given token. Success is silent, and an error flag or network failure only
      * shows a toast. Unlike the other two requests, this one never touches the loading dialog.
      */
     private fun updateToken(token:String){

         val url = URL_UPDATE_TOKEN

         val stringRequest: StringRequest = object : StringRequest(Method.POST, url, Response.Listener<String> { response ->
             try {
                 val jsonObject = JSONObject(response)
                 if (jsonObject.getBoolean("error")) {
                     Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                 }
             } catch (e: JSONException) {
                 e.printStackTrace()
             }
         }, Response.ErrorListener {
                 // Shows Volley's own error message instead of the fixed connection text used by
                 // the other requests.
                 error -> Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()

         }) {

             override fun getParams(): MutableMap<String, String> {
                 val params = HashMap<String, String>()
                 params["mid"] = mid
                 params["token"] = token
                 return params
             }
         }
         VolleySingleton.instance?.addToRequestQueue(stringRequest)
     }
}
