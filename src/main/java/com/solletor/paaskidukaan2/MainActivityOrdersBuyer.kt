/*
 * Shows the logged-in buyer's orders as fetched from the server. onCreate puts up a loading
 * dialog, sets up the navigation drawer and an ad banner, and stores the session id in mid. Half a
 * second later it calls loadOrders. loadOrders POSTs mid with Volley and turns each element of the
 * response's "orders" array into an orderList1, which is appended to mOrderList and shown through
 * orderAdapterBuyer. Each outcome the listeners handle (success, server message, JSON parse
 * failure, network error) dismisses the dialog.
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
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import org.json.JSONException
import org.json.JSONObject

class MainActivityOrdersBuyer : AppCompatActivity() {


    lateinit var session: SessionManager
    private val classUrl = url()
    /**
     * This is built once when the activity object is constructed, by appending the endpoint name
     * to URL_ROOT.
     */
    val URL_SHOW_ORDERS_BUYER = classUrl.URL_ROOT + "showOrdersBuyer"

    lateinit var toggle: ActionBarDrawerToggle

    lateinit var navView: NavigationView
    lateinit var drawer: DrawerLayout

    lateinit var alertDialog: AlertDialog

    lateinit var mOrderList: MutableList<orderList1>
    lateinit var mOrderListView: ListView
    /**
     * This is set in onCreate before the delayed loadOrders call, so getParams reads an
     * initialised value.
     */
    lateinit var mid: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_orders_buyer)
        val dialogView =
            LayoutInflater.from(this@MainActivityOrdersBuyer).inflate(R.layout.loading_dialog, null)
        // show() is called while building, so the dialog is visible before the drawer, ad and list
        // are set up.
        alertDialog =
            AlertDialog.Builder(this@MainActivityOrdersBuyer, R.style.CustomDialog).setView(
                dialogView
            ).setTitle("Please wait").show()
        // Because the dialog cannot be cancelled, only the request listeners in loadOrders take it
        // down.
        alertDialog.setCancelable(false)
        session = SessionManager(applicationContext)
        drawer = findViewById(R.id.drawerLayout13)
        navView = findViewById(R.id.navView13)
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        // syncState matches the drawer indicator to the drawer's current open or closed state.
        // onOptionsItemSelected then passes the home button to the toggle.
        toggle.syncState()

        val intentSing = Intent(application, MainActivityBuyer::class.java)
        val intentAccount = Intent(application, MainActivityAccountDetailsBuyer::class.java)
        val intentOrders = Intent(application, MainActivityOrdersBuyer::class.java)
        val intentAddress = Intent(application, MainActivityAddressBuyer::class.java)
        val intentAddedSellers = Intent(application, MainActivityAddedSellerBuyer::class.java)
        val intentMessages = Intent(application, MainActivityRequestBuyer::class.java)
        val intentBalance = Intent(application, MainActivityBalanceBuyer::class.java)
        val intentOffLineOrders =
            Intent(application, MainActivityShowOfflineOrdersBuyer::class.java)
        val intentTutorial = Intent(application, MainActivityTutorials::class.java)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The orders item starts another instance of this same activity. Returning true marks
        // every selection as handled, including ids that match no branch.
        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home -> startActivity(intentSing)
                R.id.accountDetails -> startActivity(intentAccount)
                R.id.orders -> startActivity(intentOrders)
                R.id.yourAddresses -> startActivity(intentAddress)
                R.id.yourSellers -> startActivity(intentAddedSellers)
                R.id.requests -> startActivity(intentMessages)
                R.id.logout -> logoutUser()
                R.id.balancePayements -> startActivity(intentBalance)
                R.id.offlineOrders -> startActivity(intentOffLineOrders)
                R.id.tutorial -> startActivity(intentTutorial)
            }
            true
        }

        // The id is captured before checkLogin, so a logged-out session still yields whatever
        // string session.getId() gives here, and that string is sent as "mid".
        mid = session.getId().toString()
        // This runs after mid is read, so the id is taken whatever checkLogin then does.
        session.checkLogin()

        MobileAds.initialize(this@MainActivityOrdersBuyer) {}
        mAdView = findViewById(R.id.adView18)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        mOrderListView = findViewById(R.id.ordersListView)
        mOrderList = arrayListOf()


        // The 500 ms delay runs loadOrders on the main thread, with the loading dialog already
        // showing.
        val handler = Handler()
        handler.postDelayed({

            loadOrders()

        }, 500)


    }

    lateinit var mAdView: AdView

    /**
     * Drawer toggle clicks are consumed here, and anything else goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Logout is handled entirely by SessionManager.LogoutUser.
     */
    private fun logoutUser() {
        session.LogoutUser()

    }

    /**
     * The request is queued on the shared Volley queue. The response and error listeners run after
     * the server answers, never inside this call.
     */
    private fun loadOrders() {
        //creating a string request to send request to the url
        val stringRequest = object : StringRequest(Method.POST, URL_SHOW_ORDERS_BUYER,
            Response.Listener { response ->

                try {
                    //getting the whole json object from the response
                    val obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {

                        // The dialog is dismissed before parsing starts. If parsing then fails,
                        // the catch dismisses it a second time.
                        alertDialog.dismiss()

                        //getting the orders array from the object
                        val orderArray = obj.getJSONArray("orders")

                        // An empty "orders" array adds nothing and never sets an adapter, so the
                        // list view stays as it was.
                        for (i in 0 until orderArray.length()) {

                            val orderObject = orderArray.getJSONObject(i)

                            // Every field is read with getString. A missing key throws
                            // JSONException, which ends the loop, so orders already added stay
                            // listed.
                            val sid = orderObject.getString("sid")
                            val sellerName = orderObject.getString("sName")
                            val orderNo = orderObject.getString("orderNo")
                            val orderId = orderObject.getString("orderId")
                            val orderDateY = orderObject.getString("y")
                            val orderDateM = orderObject.getString("m")
                            val orderDateD = orderObject.getString("d")
                            val orderTimeH = orderObject.getString("h")
                            val orderTimeI = orderObject.getString("i")
                            val orderStatus = orderObject.getString("status")


                            //adding the order to the list
                            val order = orderList1(
                                sid,
                                sellerName,
                                orderNo,
                                orderId,
                                orderDateY,
                                orderDateM,
                                orderDateD,
                                orderTimeH,
                                orderTimeI,
                                orderStatus
                            )
                            // mOrderList is never cleared, so each successful response adds to
                            // whatever the list already holds.
                            mOrderList.add(order)


                            // A new adapter is made on every pass. With 3 orders, three adapters
                            // are built and the last one, holding all 3 entries, stays attached.
                            val adapter = orderAdapterBuyer(this, mOrderList)

                            //finally we are setting the list view
                            mOrderListView.adapter = adapter
                            mOrderListView.itemsCanFocus
                        }
                    } else {
                        // When "error" is true, the server's "message" string is shown as it is.
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    // JSON failures are only logged, and the user gets no toast.
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(
                    applicationContext,
                    "No internet connection",
                    Toast.LENGTH_LONG
                ).show()
                // Every Volley error, including server HTTP errors and timeouts, is reported as
                // "No internet connection".
                alertDialog.dismiss()
            }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // The request body carries the form parameter mid and nothing else.
                val params = HashMap<String, String>()
                params["mid"] = mid
                return params
            }

        }

        //adding our stringrequest to queue

        VolleySingleton.instance?.addToRequestQueue(stringRequest)


    }

}
