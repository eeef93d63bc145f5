/*
 * Shows one seller's items to a buyer, along with the seller's phone and address and the buyer's
 * cart count, behind a loading dialog that cannot be cancelled. onCreate builds the dialog, the
 * drawer navigation and the ad, and reads the ids from SessionManager. After 500 ms it calls
 * loaditems, which posts mid, cat and sid to showSellerItem and fills the ListView. Only a
 * successful item load leads on to cartNumber, which posts mid and sid to cartItemsBuyer and
 * writes the count onto the cart button. Every other result of either request dismisses the dialog
 * itself, so on success cartNumber is what finally closes it.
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

class MainActivitySellerItemsBuyer : AppCompatActivity() {
    lateinit var alertDialog:AlertDialog
    lateinit var session: SessionManager
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var mid:String
    lateinit var cat:String
    lateinit var seller:String
    lateinit var mItemListView: ListView
    /**
     * Rows are appended in the order the server sends them; nothing clears this list, so each
     * loaditems call adds to what is already there.
     */
    lateinit var mItemList:MutableList<itemList3>
    lateinit var mAdView : AdView
    lateinit var buttonCheckout: Button
    lateinit var sellerText:TextView
    lateinit var buttonCart: Button
    lateinit var phone:TextView
    lateinit var address:TextView
    lateinit var sid:String
    private val classUrl = url()
    /**
     * Both endpoints are the shared URL_ROOT with a fixed path appended, e.g. URL_ROOT followed by
     * "showSellerItem".
     */
    val URL_SHOW_SELLER_ITEM =classUrl.URL_ROOT +"showSellerItem"
    val URL_CART_ITEMS=classUrl.URL_ROOT+"cartItemsBuyer"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_seller_items_buyer)

        // The dialog is shown before any other setup, so it covers the screen until a request
        // callback dismisses it.
        val dialogView=LayoutInflater.from(this).inflate(R.layout.loading_dialog,null)
        val mBuilder= AlertDialog.Builder(this,R.style.CustomDialog).setView(dialogView).setTitle("Please wait")
        alertDialog = mBuilder.show()
        // With cancel disabled, Back or an outside tap cannot close the dialog; only the callbacks
        // in loaditems and cartNumber do.
        alertDialog.setCancelable(false)

        session = SessionManager(applicationContext)
        //load nav drawer menu
        drawer= findViewById(R.id.drawerLayout16)
        navView= findViewById(R.id.navView16)
        // The toggle has to be registered as a drawer listener and synced so that the action bar
        // icon matches the drawer state; icon clicks are routed through onOptionsItemSelected.
        toggle= ActionBarDrawerToggle(this,drawer,R.string.open,R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Each intent is built once here and reused every time its drawer entry is picked.
        val anotherActivityHome= Intent(application,MainActivityBuyer::class.java)
        val anotherActivityAccountDetails= Intent(application,MainActivityAccountDetailsBuyer::class.java)
        val anotherActivityOrders= Intent(application,MainActivityOrdersBuyer::class.java)
        val anotherActivityAddress= Intent(application,MainActivityAddressBuyer::class.java)
        val anotherActivityYourSeller= Intent(application,MainActivityAddedSellerBuyer::class.java)
        val anotherActivityRequests= Intent(application,MainActivityRequestBuyer::class.java)
        val anotherActivityBalance= Intent(application,MainActivityBalanceBuyer::class.java)
        val anotherActivityOfflineOrders= Intent(application,MainActivityShowOfflineOrdersBuyer::class.java)
        val anotherActivityTutorial= Intent(application,MainActivityTutorials::class.java)
        navView.setNavigationItemSelectedListener {
            when(it.itemId){
                R.id.home -> {
                    startActivity(anotherActivityHome)
                }
                R.id.accountDetails -> {
                    startActivity(anotherActivityAccountDetails)
                }

                R.id.orders -> {
                    startActivity(anotherActivityOrders)
                }
                R.id.yourAddresses -> {
                    startActivity(anotherActivityAddress)
                }
                R.id.yourSellers -> {
                    startActivity(anotherActivityYourSeller)
                }
                R.id.requests -> {
                    startActivity(anotherActivityRequests)
                }
                R.id.balancePayements -> {
                    startActivity(anotherActivityBalance)
                }
                R.id.offlineOrders -> {
                    startActivity(anotherActivityOfflineOrders)
                }
                R.id.tutorial -> {
                    startActivity(anotherActivityTutorial)
                }
                R.id.logout -> {
                    logoutUser()
                }
            }
            // Returning true for every item, matched or not, marks the selection as handled.
            true
        }
        //retrieve user data
        mid= session.getId().toString()
        cat= session.getMenu().toString()
        // The value from the session's order-number slot is used as the seller label and is shown
        // as-is in sellerText below.
        seller= session.getOrderNo().toString()
        sid=session.getSid().toString()
        session.checkLogin()
        //ads
        MobileAds.initialize(this@MainActivitySellerItemsBuyer) {}

        mAdView = findViewById(R.id.adView26)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        //others
        buttonCheckout=findViewById(R.id.button12)
        sellerText=findViewById(R.id.textView12)
        buttonCart=findViewById(R.id.button63)
        phone=findViewById(R.id.textView116)
        address=findViewById(R.id.textView115)
        sellerText.text=seller
        mItemListView=findViewById(R.id.listViewSide2)
        // The list starts empty; loaditems is posted to the main looper and runs 500 ms later,
        // after the views above exist.
        mItemList= ArrayList()
        //load
        Handler().postDelayed({loaditems()},500)
        //buttons
        buttonCart.setOnClickListener {
            // The cart button and the checkout button both open the same cart screen.
            startActivity(Intent(application,MainActivityBuyerCart::class.java))
        }
        buttonCheckout.setOnClickListener {
            startActivity(Intent(application,MainActivityBuyerCart::class.java))
        }

    }
    //logout function
    private fun logoutUser() {
    session.LogoutUser()
    }
    //navigation drawer icon click
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes the drawer-icon click and opens or closes the drawer; any other item
        // falls through to the default handling.
        if(toggle.onOptionsItemSelected(item))
        {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loaditems() {
        // This is a form POST whose fields come from getParams below, and the reply is parsed as a
        // JSON object.
        val stringRequest=object: StringRequest(Request.Method.POST,URL_SHOW_SELLER_ITEM,
                Response.Listener<String> { response ->
                    try {
                        val obj=JSONObject(response)
                        // "error" must be present; if it is missing, getBoolean throws a
                        // JSONException, which is handled in the catch below.
                        if (!obj.getBoolean("error")){
                            phone.setText("Phone: "+obj.getString("phone"))
                            address.setText("Address: "+obj.getString("address"))
                            val jsonArray= obj.getJSONArray("item")
                            // For an empty "item" array the range is 0..-1, so nothing runs, no
                            // adapter is set, and cartNumber is still called.
                            for (i in 0..jsonArray.length()-1) {
                                val obj2= jsonArray.getJSONObject(i)
                                val id=obj2.getString("id")
                                val item=obj2.getString("item")
                                val price=obj2.getString("price")
                                //setting data to list
                                val item2= itemList3(id,item,price)
                                mItemList.add(item2)
                                // A new adapter over the same list is attached on every pass, so
                                // after three items the last adapter shows all three rows.
                                val mAdapter=itemAdapter3(this,mItemList)
                                mItemListView.setAdapter(mAdapter)
                                mItemListView.getItemsCanFocus()
                            }
                            // The item load leaves the dialog open; cartNumber is what dismisses
                            // it after a successful load.
                            cartNumber()
                        }else{

                            // When the server reports an error, its message is shown, the dialog
                            // closes and the cart count is never requested.
                            Toast.makeText(applicationContext,obj.getString("message"),Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()
                        }
                    }catch (e: JSONException){

                        // A missing key or malformed body lands here; rows added before the
                        // failing element stay in mItemList.
                        e.printStackTrace()
                        alertDialog.dismiss()
                    }
                },
                object: Response.ErrorListener{
                    override fun onErrorResponse(volleyError: VolleyError) {

                        // A network or HTTP failure shows Volley's own message for the error.
                        Toast.makeText(applicationContext,volleyError.message,Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                }
        ){
            override fun getParams(): MutableMap<String, String> {
                val parmas= HashMap<String,String>()
                // The three values read from the session in onCreate are sent as form fields.
                parmas.put("mid",mid)
                parmas.put("cat",cat)
                parmas.put("sid",sid)
                return parmas
            }
        }
        // The request goes on the shared VolleySingleton queue, and Volley delivers the callbacks
        // above on the main thread.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    private fun cartNumber() {
        val stringRequest=object: StringRequest(Request.Method.POST,URL_CART_ITEMS,
                Response.Listener<String> { response ->
                    try {
                        val obj= JSONObject(response)
                        if (!obj.getBoolean("error")){
                            alertDialog.dismiss()
                            // The count is read as a string and replaces the button label
                            // entirely, e.g. "3".
                            val number=obj.getString("number")
                            buttonCart.setText(number)
                        }else{
                            Toast.makeText(applicationContext,obj.getString("message"),Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()
                        }
                    }catch (e:JSONException){
                        e.printStackTrace()
                        alertDialog.dismiss()
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        // Whatever the cause of the failure, this fixed message is shown.
                        Toast.makeText(applicationContext,"No internet connection",Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                }
        ){
            override fun getParams(): MutableMap<String, String> {
                val parmas= HashMap<String,String>()
                // Only mid and sid are sent here; cat is not part of the cart count request.
                parmas.put("mid",mid)
                parmas.put("sid",sid)
                return parmas
            }
        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
