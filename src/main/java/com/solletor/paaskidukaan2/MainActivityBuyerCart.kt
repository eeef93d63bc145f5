/*
 * Shows the buyer's cart. onCreate puts up a wait dialog that cannot be cancelled, wires the
 * navigation drawer and a banner ad, and reads the member id, seller id and order number from
 * SessionManager. After a 500 ms delay, loaditems posts mid and sid to the showCartItem endpoint,
 * and the JSON reply fills the phone, address, total and item list. The success, server-message,
 * parse-failure and network-error paths each dismiss the dialog. The order button opens payment
 * options only when the seller and total texts do not show an empty cart.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.ListView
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

class MainActivityBuyerCart : AppCompatActivity() {
    val URL_SHOW_CART_ITEM: String
    lateinit var mItemListView: ListView
    /**
     * Filled only by loaditems and never cleared in this class; onCreate creates it empty before
     * scheduling the load.
     */
    lateinit var mItemList: MutableList<itemList6>
    lateinit var session: SessionManager
    /**
     * mid and sid are set in onCreate before the delayed load is posted, so getParams reads the
     * session values.
     */
    lateinit var mid :String
    lateinit var sid :String
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    private val classUrl = url()
    lateinit var mAdView : AdView
    /**
     * Holds the session's order number as text, or the exact string "Your cart is empty"; the
     * order button compares against that string.
     */
    lateinit var seller :String
    lateinit var phone : TextView
    lateinit var address : TextView
    lateinit var buttonOrder : Button
    lateinit var alertDialog: AlertDialog
    lateinit var sellerText : TextView
    lateinit var totalText : TextView
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so classUrl is
     * already built when URL_ROOT is read here.
     */
    init {
        val url = classUrl.URL_ROOT
        URL_SHOW_CART_ITEM = "${url}showCartItem"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_buyer_cart)

        // The dialog is shown before any other setup and stays up until a loaditems callback
        // dismisses it; setCancelable(false) stops back or outside taps from closing it.
        val builderp = AlertDialog.Builder(this@MainActivityBuyerCart, R.style.CustomDialog)
        val view = LayoutInflater.from(this@MainActivityBuyerCart).inflate(R.layout.loading_dialog, null)
        builderp.setView(view)
        builderp.setTitle("Please wait")
        alertDialog = builderp.show()
        alertDialog.setCancelable(false)
        session= SessionManager(applicationContext)
        drawer =findViewById(R.id.drawerLayout6)
        navView =findViewById(R.id.navView6)
        // Links the action bar's home button to the drawer; onOptionsItemSelected forwards taps to
        // this toggle.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val mainActivityHome = Intent(application, MainActivityBuyer::class.java)
        val mainActivityDetails = Intent(application, MainActivityAccountDetailsBuyer::class.java)
        val mainActivityOrders = Intent(application, MainActivityOrdersBuyer::class.java)
        val mainActivityAddress = Intent(application, MainActivityAddressBuyer::class.java)
        val mainActivityRequest = Intent(application, MainActivityRequestBuyer::class.java)
        val mainActivityAddedSeller = Intent(application, MainActivityAddedSellerBuyer::class.java)
        val mainActivityBalance = Intent(application, MainActivityBalanceBuyer::class.java)
        val mainActivityShowOfflineOrdersBuyer = Intent(application, MainActivityShowOfflineOrdersBuyer::class.java)

        val mainActivityTutorial = Intent(application, MainActivityTutorials::class.java)
        // Each menu id starts one of the intents built above, or logs out; returning true marks
        // the tapped item as selected.
        navView.setNavigationItemSelectedListener{
            when(it.itemId){
                R.id.home -> {
                    startActivity(mainActivityHome)}
                R.id.accountDetails ->{
                    startActivity(mainActivityDetails)

                }
                R.id.orders->{
                    startActivity(mainActivityOrders)

                }
                R.id.yourAddresses->{
                    startActivity(mainActivityAddress)

                }
                R.id.yourSellers->{
                    startActivity(mainActivityAddedSeller)

                }
                R.id.requests->{
                    startActivity(mainActivityRequest)

                }
                R.id.logout-> {
                    logoutUser()
                }
                R.id.balancePayements-> {
                    startActivity(mainActivityBalance)
                }

                R.id.offlineOrders-> {
                    startActivity(mainActivityShowOfflineOrdersBuyer)
                }

                R.id.tutorial-> {
                    startActivity(mainActivityTutorial)
                }


            }
            true

        }

        MobileAds.initialize(this@MainActivityBuyerCart){

        }
        mAdView = findViewById(R.id.adView8)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // If the session getter returns null, toString() gives the text "null" instead of
        // throwing, and that text is sent as a request field.
        mid = session.getId().toString()

        seller = session.getOrderNo().toString()
        // "n" from getOrderNo is taken to mean no seller. For example, "n" becomes "Your cart is
        // empty", which is shown in sellerText and blocks the order button.
        if (seller == "n")
                seller ="Your cart is empty"
        sid = session.getSid().toString()
        session.checkLogin()
        buttonOrder =findViewById(R.id.button14)
        sellerText = findViewById(R.id.textView14)
        phone = findViewById(R.id.textView120)
        address = findViewById(R.id.textView121)
        sellerText.text = seller

        totalText = findViewById(R.id.textView15)
        mItemListView = findViewById(R.id.listViewItemCart)
        mItemList = ArrayList()
        // The no-argument Handler uses the looper of the thread running onCreate, so loaditems
        // starts on the main thread 500 ms later.
        Handler().postDelayed({
            loaditems()

        },500)
        buttonOrder.setOnClickListener{
            // Both checks must pass. A seller set with the text "Total Price: 0" still shows the
            // empty-cart toast.
            if ((seller!="Your cart is empty") && (totalText.text!="Total Price: 0")){
                val mainActivityPaymentOption = Intent(application, MainActivityPaymentOptionBuyer::class.java)
                startActivity(mainActivityPaymentOption)
            }
            else{
                Toast.makeText(applicationContext, "Your Cart is empty", Toast.LENGTH_LONG).show()
            }


        }





    }
    /**
     * Delegates to SessionManager.LogoutUser; this activity is not finished here.
     */
    private fun logoutUser(){
        session.LogoutUser()}
    /**
     * When the toggle consumes the tap, returning true keeps the superclass from handling it
     * again.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    private fun loaditems() {

        // The anonymous StringRequest subclass overrides getParams so that mid and sid go in the
        // POST form body.
        val stringRequest = object : StringRequest(Method.POST, URL_SHOW_CART_ITEM,
            Response.Listener { response ->


                try {
                    val jsonObject = JSONObject(response)


                    // A false "error" fills the screen. Otherwise the server's "message" text is
                    // shown as a toast.
                    if (jsonObject.getBoolean("error") == false) {
                        phone.text = "Phone: "+ jsonObject.getString("phone")
                        address.text = "Address: "+ jsonObject.getString("address")
                        val array = jsonObject.getJSONArray("item")
                        // tCost is shown as it is sent. A value of "0" yields "Total Price: 0",
                        // which the order button treats as an empty cart.
                        totalText.text = "Total Price: "+jsonObject.getString("tCost")


                        // Each element needs the "id", "item", "price" and "number" keys. A
                        // missing key throws JSONException into the catch below, and the items
                        // already added stay listed.
                        for (i in 0 until array.length()) {

                            val item = array.getJSONObject(i)
                            val id = item.getString("id")
                            val item1 = item.getString("item")
                            val price = item.getString("price")
                            val itemNumber = item.getString("number")
                            val item2 = itemList6(id,item1,price,itemNumber)

                            mItemList.add(item2)

                            // A new adapter over the whole list is attached on each pass, so after
                            // the loop the list view shows every parsed item.
                            val adapter = itemAdapter4(this,mItemList)

                            mItemListView.setAdapter(adapter)

                            mItemListView.itemsCanFocus


                        }
                        alertDialog.dismiss()
                    }

                    else {
                        Toast.makeText(applicationContext,
                            jsonObject.getString("message"),
                            Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()

                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }

            },

            Response.ErrorListener {

                // Any Volley error, whatever its cause, produces this same toast.
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG)
                    .show()

                    alertDialog.dismiss()

            }) {
            // Volley calls this when it builds the body, sending the mid and sid read from the
            // session in onCreate.
            override fun getParams(): Map<String, String> {

                val params = HashMap<String, String>()
                params["mid"] = mid
                params["sid"] = sid
                return params
            }
        }
        // The call is skipped silently when the instance is null, and then the wait dialog
        // is never dismissed.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
