/*
 * Shows a server-fetched list of offline orders behind a "Please wait" dialog that the user cannot
 * cancel. onCreate wires a navigation drawer, reads the session id into mid, loads a banner ad and
 * schedules loadOrders 500 ms later. loadOrders posts mid through OfflineOrdersRequest, parses the
 * JSON reply into mOrderList and binds it to the ListView. Every outcome (success, server error,
 * bad JSON, or a network failure handled by OfflineOrdersErrorListener) dismisses the same
 * alertDialog.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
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

class MainActivityShowOfflineOrders : AppCompatActivity() {

    lateinit var mAdView: AdView
    lateinit var navView: NavigationView
    lateinit var drawer: DrawerLayout
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var session : SessionManager
    private val classUrl = url()
    lateinit var mid: String
    /**
     * Evaluated at construction, so classUrl must stay declared above it; property initializers
     * run in order.
     */
    val URL_SHOW_OFFLINE_ORDERS_SELLER = classUrl.URL_ROOT + "showOfflineOrdersSeller"
    /**
     * Not private because OfflineOrdersErrorListener dismisses it directly; it is assigned only in
     * onCreate, so nothing may touch it before that.
     */
    lateinit var alertDialog: AlertDialog
    /**
     * Parsed orders accumulate here; nothing shown clears it, so each loadOrders call appends to
     * what is already listed.
     */
    lateinit var mOrderList: MutableList<orderList1>
    lateinit var offlineOrderListView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_show_offline_orders)

        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)

        val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.CustomDialog)
            .setView(dialogView)
            .setTitle("Please wait")
        alertDialog = builder.show()
        // With cancel disabled, back presses and outside taps cannot close it; only the dismiss
        // calls in the response paths and onDestroy do.
        alertDialog.setCancelable(false)
        drawer = findViewById(R.id.drawerLayout59)
        navView = findViewById(R.id.navView59)
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)

        drawer.addDrawerListener(toggle)
        toggle.syncState()
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true);

        val home = Intent(getApplication(), MainActivityseller::class.java)
        val accountDetails = Intent(getApplication(), MainActivityAccountDetailsSeller::class.java)
        val orders = Intent(getApplication(), MainActivityOrdersSeller::class.java)
        val yourBuyers = Intent(getApplication(), MainActivityAddedBuyerSeller::class.java)
        val request = Intent(getApplication(), MainActivityRequestSeller::class.java)
        val balancePayments = Intent(getApplication(), MainActivityBalanceSeller::class.java)
        val analytics = Intent(getApplication(), MainActivityAnalyticsSeller::class.java)
        val offlineOrders = Intent(getApplication(), MainActivityShowOfflineOrders::class.java)
        val tutorials = Intent(getApplication(), MainActivityTutorials::class.java)


        navView!!.setNavigationItemSelectedListener { item->

            when(item.itemId){

                R.id.home1->
                {
                    startActivity(home)
                }

                R.id.accountDetails1->
                {
                    // CLEAR_TOP finishes any activities above an existing instance of the target
                    // in the task; for the offline-orders item this relaunches this same activity.
                    accountDetails.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(accountDetails)
                }

                R.id.orders1->
                {
                    orders.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(orders)
                }


                R.id.offlineOrders1->
                {
                    offlineOrders.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(offlineOrders)
                }


                R.id.yourBuyers->
                {
                    startActivity(yourBuyers)
                }

                R.id.requests1->
                {
                    startActivity(request)
                }

                R.id.balancePayements1->
                {
                    startActivity(balancePayments)
                }

                R.id.analyticsSeller->
                {
                    startActivity(analytics)
                }

                R.id.tutorial1->
                {
                    startActivity(tutorials)
                }

                R.id.logout1->
                {
                    logoutUser()
                }

            }

            true
        }

        session = SessionManager(applicationContext)
        // Read before loadOrders is scheduled, since the request sends mid; lateinit would throw
        // if it were unset.
        mid = session.getId().toString()

        session.checkLogin()

        session.putOnOff("R")

        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView28)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)


        offlineOrderListView = findViewById(R.id.offline_orders)

        mOrderList = mutableListOf<orderList1>()

        // The no-argument Handler posts to this thread's looper, so loadOrders runs on the main
        // thread about 500 ms after onCreate, while the dialog is already showing.
        Handler().postDelayed({loadOrders()},500)


    }

    private fun logoutUser() {
        session.LogoutUser()
    }

    override fun onDestroy() {
        alertDialog.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toggle consumes the home button to open or close the drawer; any other item falls
        // through to the default handling.
        if(toggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Volley delivers both listeners on the main thread, which is why the callback below can touch
     * views and the dialog directly.
     */
    private fun loadOrders(){

        val stringRequest = OfflineOrdersRequest(mid, URL_SHOW_OFFLINE_ORDERS_SELLER,
            Response.Listener { response: String ->
                try {
                    val obj = JSONObject(response)
                    // Expects {"error": false, "orders": [...]} on success or "error": true with a
                    // "message"; a missing "error" key throws JSONException and lands in the
                    // catch.
                    if (!obj.getBoolean("error")) {
                        val array = obj.getJSONArray("orders")
                        for (i in 0 until array.length())
                        {
                            val orderJson = array.getJSONObject(i)

                            // getString throws on any missing key, ending the loop, but orders
                            // parsed before it stay listed. With three orders where the second
                            // lacks "status", the first is shown and the catch dismisses the
                            // dialog.
                            val cid = orderJson.getString("cid")
                            val name = orderJson.getString("name")
                            val orderNo = orderJson.getString("orderNo")
                            val orderId = orderJson.getString("orderId")
                            val y = orderJson.getString("y")
                            val m = orderJson.getString("m")
                            val d = orderJson.getString("d")
                            val h = orderJson.getString("h")
                            val min = orderJson.getString("i")
                            val status = orderJson.getString("status")


                            val order = orderList1(cid,name,orderNo,orderId,y,m,d,h,min, status)

                            mOrderList.add(order)
                            // The adapter is rebuilt over the whole list on each pass, so after
                            // the last item the view shows every order in array order.
                            val adapter = orderAdapterSeller(this, mOrderList)
                            offlineOrderListView.adapter = adapter
                            offlineOrderListView.itemsCanFocus

                            alertDialog.dismiss()
                        }
                        // Also close the loading dialog when there are no orders
                        alertDialog.dismiss()

                    } else {
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },OfflineOrdersErrorListener(this)
        )

        //adding our stringrequest to queue
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
