/*
 * Shows a seller's open balance for the ids mid and cid, and lets the seller record a settlement
 * amount against it. onCreate shows a loading dialog, wires the navigation drawer and reads both
 * ids from the session. After a short delay it calls openBalance, which POSTs the ids and fills
 * the name, total and list from the JSON reply. The Settle button collects an amount and passes it
 * with the ids to settle; on success the activity is recreated, so onCreate loads the balance
 * again. The shared alertDialog field is reassigned before each request and dismissed in every
 * branch of both response handlers.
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
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

import org.json.JSONException
import org.json.JSONObject

class MainActivityShowBalanceSeller : AppCompatActivity() {
    /**
     * classUrl supplies URL_ROOT, which the two endpoint fields below extend with their path
     * segments when the activity is constructed.
     */
    private val classUrl = url()
    lateinit var balance: TextView
    lateinit var drawer: DrawerLayout
    lateinit var toggle : ActionBarDrawerToggle
    lateinit var alertDialog:AlertDialog
    lateinit var navView: NavigationView
    lateinit var mBalanceList: MutableList<balanceList1>
    lateinit var buttonSettle1: Button
    lateinit var mOpenBalanceListView:ListView
    lateinit var seller:TextView
    lateinit var session:SessionManager
    lateinit var mid :String
    lateinit var cid :String
    lateinit var mAdView : AdView
    val URL_OPEN_BALANCE_SELLER= classUrl.URL_ROOT+"showOpenBalanceSeller"
    val URL_SETTLE_BUYER_SELLER= classUrl.URL_ROOT+"settleBuyerSeller"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_show_balance_seller)
        alertDialog = AlertDialog.Builder(this,R.style.CustomDialog).setView(LayoutInflater.from(this).inflate(R.layout.loading_dialog,null))
            .setTitle("Please wait").show()

        alertDialog.setCancelable(false)
        session= SessionManager(applicationContext)
        drawer = findViewById(R.id.drawerLayout27)
        navView = findViewById(R.id.navView27)
        // syncState after adding the listener makes the drawer indicator match the drawer's
        // current state; onOptionsItemSelected routes the home button to this toggle.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // The intents are built once and reused on each menu tap, so flags set on three of them
        // stay set for later taps.
        val homeIntent= Intent(application, MainActivityseller::class.java)
        val accountDetailsIntent= Intent(application, MainActivityAccountDetailsSeller::class.java)
        val ordersIntent= Intent(application, MainActivityOrdersSeller::class.java)
        val buyersIntent= Intent(application, MainActivityAddedBuyerSeller::class.java)//yourBuyers
        val requestsIntent= Intent(application, MainActivityRequestSeller::class.java)
        val balanceIntent = Intent(application, MainActivityBalanceSeller::class.java)
        val analyticsIntent = Intent(application, MainActivityAnalyticsSeller::class.java)
        val offlineOrdersIntent = Intent(application,MainActivityShowOfflineOrders::class.java)
        val tutorialIntent = Intent(application,MainActivityTutorials::class.java)





        navView.setNavigationItemSelectedListener {
            when(it.itemId){

                R.id.home1-> startActivity(homeIntent)
                // NEW_TASK with CLEAR_TOP restarts an existing orders screen and closes the
                // activities above it, instead of stacking a new copy.
                R.id.orders1-> {ordersIntent.flags=  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(ordersIntent)}
                R.id.requests1-> startActivity(requestsIntent)
                R.id.yourBuyers-> startActivity(buyersIntent)
                R.id.accountDetails1-> {accountDetailsIntent.flags=  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(accountDetailsIntent)}
                R.id.balancePayements1 ->startActivity(balanceIntent)
                R.id.analyticsSeller -> startActivity(analyticsIntent)
                R.id.offlineOrders1->  {offlineOrdersIntent.flags=  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(offlineOrdersIntent)}

                R.id.tutorial1->startActivity(tutorialIntent)
                R.id.logout1->logoutUser()

            }
            // Returning true marks the tapped item as handled, including ids that no branch above
            // matches.
            true
        }



        // Kotlin's toString on a null value yields the text "null", so a missing session id is
        // sent to the server as that text rather than throwing.
        mid = session.getId().toString()
cid =session.getSid().toString()
        session.checkLogin()

        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView27)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)


        seller = findViewById(R.id.textView57)
        balance = findViewById(R.id.textView58)
        buttonSettle1 = findViewById(R.id.button36)
        mOpenBalanceListView=findViewById(R.id.listViewShowBalanceSeller)
        // The list starts empty and is only appended to; recreate() after a settlement builds a
        // new activity, so old rows do not pile up.
        mBalanceList= mutableListOf<balanceList1>()
        // A Handler made without a looper uses the current thread's looper, here the main thread,
        // so openBalance runs on the UI thread 500 ms later, after mid, cid and the views are
        // assigned.
        val mInternetHandler = Handler()
        mInternetHandler.postDelayed(Runnable { openBalance() },500)

        buttonSettle1.setOnClickListener {
            // A new settle dialog view is inflated on every tap, so the amount field starts empty
            // each time.
            val catDialogBox = LayoutInflater.from(this).inflate(R.layout.settle_dialog, null)
            val dialogBuilder =
                androidx.appcompat.app.AlertDialog.Builder(this).setView(catDialogBox)
                    .setTitle("Settle").show()

            val add = catDialogBox.findViewById<Button>(R.id.button34)
            add.setOnClickListener {
                dialogBuilder.dismiss()
                alertDialog =
                    androidx.appcompat.app.AlertDialog.Builder(this)
                        .setView(LayoutInflater.from(this).inflate(R.layout.loading_dialog, null))
                        .setTitle("Please wait").show()

                alertDialog.setCancelable(false)

                // The amount is read only when Add is tapped and is passed on as typed, with no
                // check, so an empty field sends an empty string.
                val editAmount = catDialogBox.findViewById<EditText>(R.id.editTextTextPersonName10)
                val amount = editAmount.text.toString()

settle(mid,cid,amount)
            }

            val cancel = catDialogBox.findViewById<Button>(R.id.button35)
            cancel.setOnClickListener {
                dialogBuilder.dismiss()
            }
        }

        }

    private fun logoutUser() {
        session.LogoutUser()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle returns true when the tapped item is the drawer icon; any other item falls
        // through to the default handling.
        if(toggle.onOptionsItemSelected(item)){
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The reply must hold a boolean "error"; when it is false, it must also hold "name", "balance"
     * and a "balances" array of objects with orderId, amount and time. Any missing key throws
     * JSONException, which the catch below handles.
     */
    private fun openBalance(){
        val request = object : StringRequest(Method.POST, URL_OPEN_BALANCE_SELLER, Response.Listener { response ->
            try {
                val jsonobject = JSONObject(response)
                val error = jsonobject.getBoolean("error")
                if(!error){
                    val array = jsonobject.getJSONArray("balances")

                    seller.text=jsonobject.getString("name")
                    val name = jsonobject.getString("name")
                    // The seller name is also stored in the session for other screens to read.
                    session.putName(name)
                    balance.text = "Total Balance: "+jsonobject.getString("balance")
                    // For an empty array the range is 0..-1, so no rows are added and the list
                    // never receives an adapter.
                    for (i in 0..array.length()-1) {
                        val obj = array.getJSONObject(i)
                        val orderId = obj.getString("orderId")
                        val amount = obj.getString("amount")
                        val time = obj.getString("time")
                        val orders1 = balanceList1(orderId, amount,time)
                        mBalanceList.add(orders1)
                        // The adapter is rebuilt and reassigned on each pass; with three entries,
                        // three adapters are made and the last shows all three rows.
                        val adapter = balanceAdapter2(this@MainActivityShowBalanceSeller, mBalanceList)
                        mOpenBalanceListView.adapter = adapter
                        mOpenBalanceListView.itemsCanFocus


                    }
                    alertDialog.dismiss()

                }else{

                    Toast.makeText(applicationContext, jsonobject.getString("message"), Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            } catch (e: JSONException) {
                // Because the adapter is set inside the loop, rows parsed before a malformed entry
                // stay on screen after this catch.
                e.printStackTrace()
                alertDialog.dismiss()
            }
        }, Response.ErrorListener { error ->
            //displaying the error in toast if occur
            Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            alertDialog.dismiss()

        }) {


            // Volley calls getParams when it builds the body, sending mid and cid as form fields.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["mid"] = mid
                params["cid"] = cid

               return params
            }
        }
        //adding the request to volley
        VolleySingleton.instance?.addToRequestQueue(request)
    }

    /**
     * The parameters shadow the fields of the same names, so the request sends the values passed
     * at the call.
     */
    private  fun settle
                (mid:String,
                 cid: String,
                 amount:String
                        ){

        val request = object : StringRequest(Method.POST,URL_SETTLE_BUYER_SELLER, Response.Listener { response ->
            try {
                val jsonobject = JSONObject(response)
                val error = jsonobject.getBoolean("error")
                if(!error){


                    alertDialog.dismiss()

                    // recreate() tears down and rebuilds the activity, so onCreate runs again and
                    // reloads the updated balance through openBalance.
                    recreate()





                    // The toast uses applicationContext, so it still shows while the activity is
                    // being recreated.
                    Toast.makeText(applicationContext, jsonobject.getString("message"), Toast.LENGTH_LONG).show()


                }else{

                    Toast.makeText(applicationContext, jsonobject.getString("message"), Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()

                }
            } catch (e: JSONException) {
                e.printStackTrace()
                alertDialog.dismiss()

            }
        }, Response.ErrorListener { error ->
            //displaying the error in toast if occur
            Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            alertDialog.dismiss()

        }) {


            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["mid"] = mid
                params["cid"] = cid
                // The amount goes to the server as the raw text from the dialog; any parsing or
                // validation happens there.
                params["amount"] =  amount

                return params
            }
        }
        //adding the request to volley
        VolleySingleton.instance?.addToRequestQueue(request)
    }

}
