/*
 * Shows a seller the customers linked to their account, and lets them add a customer by phone
 * number or find one and send a request. Each action posts form parameters, always including the
 * seller id mid, to a server endpoint through a shared Volley queue. It then reads a JSON reply
 * that holds an error flag and a message. The shared alertDialog field holds the current blocking
 * loading dialog: every action first assigns a new one, and the matching response or error
 * callback dismisses it. The list loads half a second after onCreate, a successful add recreates
 * the activity so the list is fetched again, and a search leads to a confirmation dialog and then
 * the request call.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

import org.json.JSONException
import org.json.JSONObject

class MainActivityAddedBuyerSeller : AppCompatActivity() {

    /**
     * Current non-cancelable loading dialog. It is replaced before each request, and every
     * callback path (success, server error flag, JSON parse failure, network error) dismisses
     * whichever dialog the field holds when the reply arrives.
     */
    lateinit var alertDialog: AlertDialog

    lateinit var session: SessionManager
    lateinit var navView: NavigationView
    lateinit var drawer:DrawerLayout
    lateinit var toggle: ActionBarDrawerToggle
    /**
     * Seller id read from the session in onCreate and sent as the mid parameter with every
     * request. It must be assigned before any request goes out, since getParams reads it when
     * Volley sends.
     */
    lateinit var mid:String
    lateinit var buttonSearch:Button
    lateinit var mAdView: AdView
    lateinit var mBuyerListView:ListView
    lateinit var addBuyer:Button


    /**
     * Rows backing the list adapter, filled only by loadBuyer's success branch.
     */
    lateinit var mBuyerList: MutableList<addedUserList>

    /**
     * The endpoint URLs below are fixed when the activity is constructed by appending a path to
     * URL_ROOT, e.g. URL_ROOT followed by showAddedBuyer.
     */
    private val classUrl=url()

    // view buyer
    val URL_SHOW_ADDED_BUYER = classUrl.URL_ROOT + "showAddedBuyer"
    //add offline buyer
    val URL_ADD_OFFLINE_BUYER = classUrl.URL_ROOT + "addOfflineBuyer"
    //search buyer
    val URL_SEARCH_BUYER = classUrl.URL_ROOT + "searchBuyer"
    /**
     * Sends a request from this seller to the customer whose cid came back from a search.
     */
    val URL_SEND_REQUEST = classUrl.URL_ROOT + "sendRequestSeller"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_added_buyer_seller)

        val context = this@MainActivityAddedBuyerSeller
        val dialogView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
        // Shown at once so the screen stays blocked until the delayed buyer load answers;
        // loadBuyer's callbacks dismiss this dialog. Being non-cancelable, the back button cannot
        // close it, so only a callback does.
        alertDialog = AlertDialog.Builder(context, R.style.CustomDialog).setView(dialogView).setTitle("Please wait").show()
        alertDialog.setCancelable(false)

        session = SessionManager(applicationContext)

        mid = session.getId().toString()

        drawer=findViewById(R.id.drawerLayout23)
        navView=findViewById(R.id.navView23)
        addBuyer=findViewById(R.id.button48)

        buttonSearch = findViewById(R.id.button56)

        // Initialize toggle
        toggle= ActionBarDrawerToggle(this,drawer,R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        // The up arrow enabled here is the tap that onOptionsItemSelected hands to the toggle to
        // open or close the drawer.
        if(supportActionBar!=null){
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }



        // Set navigation
        val homeIntent=Intent(application,MainActivityseller::class.java)
        val accountDetailsIntent=Intent(application,MainActivityAccountDetailsSeller::class.java)
        val ordersIntent=Intent(application,MainActivityOrdersSeller::class.java)
        // Starts this same activity; that menu branch sets no flags, so a new copy is placed on
        // top of the current one.
        val yourBuyersIntent=Intent(application,MainActivityAddedBuyerSeller::class.java)
        val requestsIntent=Intent(application,MainActivityRequestSeller::class.java)
        val balanceIntent=Intent(application,MainActivityBalanceSeller::class.java)
        val analyticsIntent=Intent(application,MainActivityAnalyticsSeller::class.java)
        val showOfflineOrdersIntent=Intent(application,MainActivityShowOfflineOrders::class.java)
        val tutorialIntent = Intent(application,MainActivityTutorials::class.java)


        // The intents above are built once and reused on each selection; setting flags on a reused
        // intent just assigns the same value again.
        navView.setNavigationItemSelectedListener { item ->
            when(item.itemId){
                R.id.home1->{
                    startActivity(homeIntent)
                }
                R.id.accountDetails1->{
                    // CLEAR_TOP restarts an existing instance of the target and removes activities
                    // above it in the task, instead of stacking another copy.
                    accountDetailsIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(accountDetailsIntent)
                }
                R.id.orders1->{
                    ordersIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(ordersIntent)
                }
                R.id.yourBuyers->{
                    startActivity(yourBuyersIntent)
                }
                R.id.requests1->{
                    startActivity(requestsIntent)
                }
                R.id.balancePayements1->{
                    startActivity(balanceIntent)
                }
                R.id.analyticsSeller ->{
                    startActivity(analyticsIntent)
                }
                R.id.logout1->{
                    logoutUser()
                }
                R.id.offlineOrders1 -> {
                    showOfflineOrdersIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(showOfflineOrdersIntent)
                }
                R.id.tutorial1 ->{
                    startActivity(tutorialIntent)
                }
            }
            // Returning true marks the tapped item as selected, for matched and unmatched ids
            // alike.
            true
        }

        session.checkLogin()

        // Initializing AdMob Sdk
        MobileAds.initialize(this) {}
        // Initializing AdMob
        mAdView = findViewById(R.id.adView3)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // Search flow: phone dialog, then searchbuyer, then on a match the confirmation dialog
        // from requestBuyer, then requestbuyer.
        buttonSearch.setOnClickListener {
            val dialogSearchBuyerView = LayoutInflater.from(context).inflate(R.layout.search_user, null)
            val buildSearchBuyerDialog = AlertDialog.Builder(context).setView(dialogSearchBuyerView).setTitle("Search Customers").show()
            var buttonSearchBuyer=dialogSearchBuyerView.findViewById<Button>(R.id.button57)
            buttonSearchBuyer.setOnClickListener {
                // The input dialog is dismissed first, but its inflated view is still referenced,
                // so the phone EditText can still be read below.
                buildSearchBuyerDialog.dismiss()
                val dialogView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
                alertDialog = AlertDialog.Builder(context).setView(dialogView).setTitle("Please wait").show()
                alertDialog.setCancelable(false)
                val phone=dialogSearchBuyerView.findViewById<EditText>(R.id.editTextTextPersonName22)
                // The text is passed unchecked, so an empty field posts an empty phone value.
                searchbuyer(phone.text.toString())
            }
            var buttonCancelBuyer=dialogSearchBuyerView.findViewById<Button>(R.id.button58)
            buttonCancelBuyer.setOnClickListener {
                buildSearchBuyerDialog.dismiss()
            }
        }

        // Add flow: the entered phone goes to addbuyer, and a successful reply recreates the
        // activity.
        addBuyer.setOnClickListener {
            val dialogAddBuyerView = LayoutInflater.from(context).inflate(R.layout.add_buyer_dialog, null)
            val buildAddBuyerDialog = AlertDialog.Builder(context).setView(dialogAddBuyerView).setTitle("Add Customer").show()
            var buttonAddBuyer=dialogAddBuyerView.findViewById<Button>(R.id.button106)
            buttonAddBuyer.setOnClickListener {
                buildAddBuyerDialog.dismiss()
                val dialogView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
                alertDialog = AlertDialog.Builder(context).setView(dialogView).setTitle("Please wait").show()
                alertDialog.setCancelable(false)
                val phone=dialogAddBuyerView.findViewById<EditText>(R.id.editTextTextPersonName102)
                addbuyer(phone.text.toString())
            }
            var buttonCancelBuyer=dialogAddBuyerView.findViewById<Button>(R.id.button127)
            buttonCancelBuyer.setOnClickListener {
                buildAddBuyerDialog.dismiss()
            }
        }


        // Both must be set before the delayed loadBuyer runs, because its response handler adds to
        // mBuyerList and sets the adapter on mBuyerListView.
        mBuyerListView=findViewById(R.id.listViewAddedBuyer)
        mBuyerList= ArrayList()

        // show buyers
        Handler().postDelayed({

            // Runs on the main thread 500 ms after onCreate posts it, by which time the list
            // fields above have been assigned.
            loadBuyer()

        },500)

    }

    /**
     * Logout is left entirely to the session manager; this activity does not finish itself here.
     */
    private fun logoutUser() {
        session.LogoutUser()

    }

    /**
     * The toggle consumes taps on the home/up icon to open or close the drawer; any other item
     * falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Posts mid and the entered phone, under the key buyer, to addOfflineBuyer. The reply must be
     * JSON with a boolean error and a message, and the message is toasted in both branches. A
     * missing key throws JSONException, which dismisses the dialog without any toast.
     */
    private fun addbuyer(buyer:String){




        val stringRequest = object : StringRequest(
            Method.POST,
            URL_ADD_OFFLINE_BUYER,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                       // On success the activity is rebuilt instead of updating the list in place.
                       // onCreate then starts with a fresh empty list, shows a new loading dialog
                       // and fetches the buyers again, so the new customer appears.
                       alertDialog.dismiss()
                       recreate()

                    } else {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            object : Response.ErrorListener{
                // Volley routes every failure here, timeouts and HTTP error statuses included, so
                // this fixed text appears whatever the cause.
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            }) {
            // Volley calls getParams when the request is sent and form-encodes the map as the POST
            // body.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                params["buyer"] = buyer

                return params
            }
        }

        // Volley delivers the listeners on the main thread, so they can touch dialogs and views
        // directly.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)


    }

    /**
     * Looks up a customer by phone for this seller. On success the reply carries cid and name, and
     * the loading dialog is dismissed before the confirmation dialog opens. On an error flag only
     * the server message is toasted and the flow stops.
     */
    private fun searchbuyer(userphone:String){




        val stringRequest = object : StringRequest(
            Method.POST,
            URL_SEARCH_BUYER,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {

                        alertDialog.dismiss()
                        // getString throws JSONException if either key is absent; that lands in
                        // the catch below and ends the flow without a confirmation dialog.
                        val cid=obj.getString("cid")
                        val name=obj.getString("name")

                        requestBuyer(cid,name)

                    } else {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            object : Response.ErrorListener{
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                params["phone"] = userphone

                return params
            }
        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)


    }

    // request buyer
    private fun requestBuyer( cid:String,name:String) {

        // Reuses the seller_container1 layout as a confirmation card: its text view shows the
        // found name and its button is relabelled Send Request. Closing this dialog any other way
        // sends nothing.
        val context = this@MainActivityAddedBuyerSeller
        val dialogView = LayoutInflater.from(context).inflate(R.layout.seller_container1, null)
        val buildDialog = AlertDialog.Builder(context).setView(dialogView).setTitle("Send Request").show()
        val buyerName=dialogView.findViewById<TextView>(R.id.textView39)
        buyerName.text=name
        var updateDetails=dialogView.findViewById<Button>(R.id.button21)
        updateDetails.text="Send Request"
        updateDetails.setOnClickListener {
            buildDialog.dismiss()
            val dialogView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
            alertDialog = AlertDialog.Builder(context).setView(dialogView).setTitle("Please wait").show()
            alertDialog.setCancelable(false)
            // cid comes from the search reply, so the request targets the customer whose name was
            // just shown.
            requestbuyer(cid)
        }
    }

    /**
     * Posts mid and cid to sendRequestSeller. Both the success and error-flag branches toast the
     * server message and dismiss the loading dialog; the customer list is not reloaded.
     */
    private fun requestbuyer(cid:String){




        val stringRequest = object : StringRequest(
            Method.POST,
            URL_SEND_REQUEST,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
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
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            object : Response.ErrorListener{
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                params["cid"] = cid

                return params
            }
        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)


    }



    /**
     * Fetches this seller's customers, sending mid only. The buyer array in the reply holds
     * objects with cid and buyer strings, and each one becomes an addedUserList row.
     */
    private fun loadBuyer() {





        val stringRequest = object : StringRequest(
            Method.POST,
            URL_SHOW_ADDED_BUYER,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {

                        val array=obj.getJSONArray("buyer")

                        // The range 0..length-1 is empty when the array has no items, so no
                        // adapter is set and the list view shows nothing. The adapter is rebuilt
                        // after each add: with 3 rows, 3 adapters are created and the last,
                        // holding all 3, stays attached.
                        for(i in 0..array.length()-1){

                            val userObject=array.getJSONObject(i)

                            val cid=userObject.getString("cid")
                            val buyer=userObject.getString("buyer")


                            val buyerlist= addedUserList(cid,buyer)

                            // Rows are appended to mBuyerList, which is created empty in
                            // onCreate. This one load, or a recreate, therefore starts from an
                            // empty list.
                            mBuyerList.add(buyerlist)

                            val adapter= addedBuyerAdapter(this@MainActivityAddedBuyerSeller,mBuyerList)

                            mBuyerListView.adapter=adapter

                            mBuyerListView.itemsCanFocus


                        }

                        // Dismissed after the loop, so the dialog covers the whole list build.
                        alertDialog.dismiss()

                    } else {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        // With the error flag set, no rows are added and only the server message
                        // is shown.
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            object : Response.ErrorListener{
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid

                return params
            }
        }

        // Only onCreate schedules this call, so the list shows the server state at load time, or
        // after a recreate.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)


    }

}
