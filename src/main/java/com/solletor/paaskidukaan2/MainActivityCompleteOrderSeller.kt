/*
 * Shows a seller one order's customer, address, total and item list, then lets the seller confirm
 * it. onCreate shows a non-cancellable loading dialog, wires the drawer navigation, and reads the
 * seller id and order number from SessionManager. After a short delay, loadItems posts those two
 * values to the item endpoint and fills the screen. The button opens a new dialog and calls
 * orderConfirm, which posts the same two values. On success it stores the returned values in the
 * session and moves to the order-items screen. Each response callback path dismisses whichever
 * dialog alertDialog holds at that moment.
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
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class MainActivityCompleteOrderSeller : AppCompatActivity() {

    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toggle: ActionBarDrawerToggle
    /**
     * Sent as "mid" in both requests, so it must be assigned before loadItems or orderConfirm
     * runs; onCreate sets it before scheduling the delayed load.
     */
    lateinit var mid: String
    lateinit var orderNo: String
    /**
     * Assigned only inside a successful loadItems response; reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var tCost: String

    lateinit var textViewCName: TextView
    lateinit var textViewAddress: TextView
    lateinit var textViewTCost: TextView
    lateinit var buttonPlaceOrder: Button
    lateinit var session: SessionManager
    lateinit var mAdView: AdView

    lateinit var mItemListView: ListView
    /**
     * Backing list for the ListView adapter; loadItems only appends to it.
     */
    lateinit var mItemList: MutableList<itemList5>

    /**
     * Holds the dialog currently on screen; the button click replaces it, so later callbacks
     * dismiss the most recently assigned dialog.
     */
    lateinit var alertDialog: AlertDialog

    private val classUrl = url()
    /**
     * Both endpoints are built by appending a path name to URL_ROOT from url().
     */
    val URL_SHOW_ITEMS_SELLER: String = classUrl.URL_ROOT+"showItemsOrder"
    val URL_ORDER_CONFIRM_SELLER: String = classUrl.URL_ROOT+"orderConfirm"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_complete_order_seller)

        // The dialog is made non-cancellable so it stays up until a response callback in loadItems
        // dismisses it.
        val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        alertDialog = AlertDialog.Builder(this, R.style.CustomDialog).setView(view).setTitle("Please wait").show()
        alertDialog.setCancelable(false)

        session = SessionManager(applicationContext)

        drawer = findViewById(R.id.drawerLayout8)
        navView = findViewById(R.id.navView8)
        // The toggle links the drawer to the action bar's home button; onOptionsItemSelected
        // forwards presses to it.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val intentHome = Intent(application, MainActivityseller::class.java)
        val intentAccountDetails = Intent(application, MainActivityAccountDetailsSeller::class.java)
        val intentOrders = Intent(application, MainActivityOrdersSeller::class.java)
        val intentBuyers = Intent(application, MainActivityAddedBuyerSeller::class.java)
        val intentRequests = Intent(application, MainActivityRequestSeller::class.java)
        val intentBalance = Intent(application, MainActivityBalanceSeller::class.java)
        val intentAnalytics = Intent(application, MainActivityAnalyticsSeller::class.java)
        val intentOfflineOrders = Intent(application, MainActivityShowOfflineOrders::class.java)
        val intentT = Intent(application, MainActivityTutorials::class.java)

        // The Intents are created once and reused on every click; the lambda returns true for any
        // item, marking the selection as handled.
        navView.setNavigationItemSelectedListener { it ->
            when (it.itemId) {
                R.id.home1 -> startActivity(intentHome)
                R.id.accountDetails1 -> {
                    // NEW_TASK with CLEAR_TOP means that if this activity already exists in the
                    // task, the activities above it are removed instead of a second copy being
                    // stacked.
                    intentAccountDetails.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intentAccountDetails)
                }
                R.id.orders1 -> {
                    intentOrders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intentOrders)
                }
                R.id.offlineOrders1 -> {
                    intentOfflineOrders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intentOfflineOrders)
                }
                R.id.yourBuyers -> startActivity(intentBuyers)
                R.id.requests1 -> startActivity(intentRequests)
                R.id.balancePayements1 -> startActivity(intentBalance)
                R.id.analyticsSeller -> startActivity(intentAnalytics)
                R.id.tutorial1 -> startActivity(intentT)
                R.id.logout1 -> logoutUser()
            }
            true
        }

        // Both values are read before the delayed loadItems call, which needs them for getParams.
        mid = session.getId().toString()
        orderNo = session.getOrderNo().toString()

        textViewCName = findViewById(R.id.textViewCName1)
        textViewAddress = findViewById(R.id.textViewAddress)
        textViewTCost = findViewById(R.id.textView8)
        buttonPlaceOrder = findViewById(R.id.button2)

        session.checkLogin()

        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView9)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        mItemListView = findViewById(R.id.listViewItems)
        mItemList = ArrayList()

        // The no-argument Handler uses the current thread's looper, here the main thread, so
        // loadItems runs on it about 500 ms after onCreate.
        Handler().postDelayed({
            loadItems()
        }, 500)


        // A fresh non-cancellable dialog covers the screen while orderConfirm waits for the
        // server.
        buttonPlaceOrder.setOnClickListener {
            val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
            alertDialog = AlertDialog.Builder(this, R.style.CustomDialog).setView(view).setTitle("Please wait").show()
            alertDialog.setCancelable(false)
            orderConfirm()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Lets the toggle consume the home button press to open or close the drawer before normal
        // menu handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun logoutUser(){
        session.LogoutUser()
    }

    /**
     * Posts mid and orderNo, then fills the name, address and total views and appends one
     * itemList5 per entry of the "items" array.
     */
    private fun loadItems() {

        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, URL_SHOW_ITEMS_SELLER,
                Response.Listener<String> { s ->
                    try {
                        val obj = JSONObject(s)
                        // A false "error" flag means success; a missing key throws JSONException,
                        // which the catch below handles by dismissing the dialog.
                        if (!obj.getBoolean("error")) {
                            textViewCName.text = "Customer: " + obj.getString("cName").toString()
                            textViewAddress.text = "Address: " + obj.getString("address").toString()
                            tCost = obj.getString("tCost").toString()
                            textViewTCost.text = "Total: " + tCost
                            val jsonArray = obj.getJSONArray("items")

                            // A new adapter is set on each pass, so with 3 items three adapters
                            // are made and the last one shows all 3. An empty array sets no
                            // adapter but still dismisses the dialog.
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject = jsonArray.getJSONObject(i)

                                val item = jsonObject.getString("item")
                                val number = jsonObject.getString("number")
                                val mrp = jsonObject.getString("mrp")
                                val cost = jsonObject.getString("cost")

                                val itemL = itemList5(item, number, mrp, cost)
                                mItemList.add(itemL)
                                val adapter = itemAdapter(this, mItemList)
                                mItemListView.setAdapter(adapter)
                                mItemListView.getItemsCanFocus()
                            }


                            alertDialog.dismiss()

                        } else {

                            // On a server-reported error the server's own message is shown and the
                            // views keep their layout text.
                            Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        alertDialog.dismiss()
                    }
                },
                Response.ErrorListener {
                    // Any Volley failure, whether a timeout or an HTTP error status, is reported
                    // with the same message.
                    Toast.makeText(
                        applicationContext,
                        "No internet connection",
                        Toast.LENGTH_LONG
                    ).show()
                    alertDialog.dismiss()
                }) {
                // The map is sent as the form-encoded body of the POST.
                override fun getParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["mid"] = mid
                    params["orderNo"] = orderNo
                    return params
                }
            }

        // If the instance is null the request is never queued and the loading dialog is
        // never dismissed, since it cannot be cancelled.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }

    /**
     * Confirms the order on the server using the same mid and orderNo that loadItems used, then
     * saves the returned cid, orderId and time in the session.
     */
    private fun orderConfirm() {

        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, URL_ORDER_CONFIRM_SELLER,
                Response.Listener<String> { s ->
                    try {
                        val obj = JSONObject(s)
                        if (!obj.getBoolean("error")) {
                            // The dialog is dismissed before the remaining fields are read. If
                            // "cid", "orderId" or "time" is missing, the toast has already shown
                            // and the catch runs.
                            Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()
                            val cid: String = obj.getString("cid")
                            session.putSid(cid)
                            val orderId: String = obj.getString("orderId")
                            session.putOrderId(orderId)
                            // The literal "O" is stored as given; its meaning is defined by
                            // whatever reads it from SessionManager.
                            session.putOnOff("O")
                            val time: String = obj.getString("time")
                            session.putTime(time)
                            // The screen changes only if createOrderSesion returns true. Otherwise
                            // this activity stays open with its dialog already gone.
                            if(session.createOrderSesion(orderNo)){
                                val intent = Intent(application, MainActivityorderItemsSeller::class.java)
                                // Calling finish first removes this screen from the back stack, so
                                // pressing back from the items screen does not return here.
                                finish()
                                startActivity(intent)
                            }

                        } else {

                            // A server-side refusal leaves the session untouched and the seller on
                            // this screen to try again.
                            Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()


                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        alertDialog.dismiss()
                    }
                },
                Response.ErrorListener {
                    Toast.makeText(
                        applicationContext,
                        "No internet connection",
                        Toast.LENGTH_LONG
                    ).show()
                    alertDialog.dismiss()
                }) {
                // These are the same two keys and values as loadItems, so the server identifies
                // the order the same way in both calls.
                override fun getParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["mid"] = mid
                    params["orderNo"] = orderNo
                    return params
                }
            }

        // If the singleton instance is null, the confirm request is never sent and the
        // non-cancellable dialog stays on screen.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }

}
