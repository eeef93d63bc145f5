/*
 * Shows the buyer a seller value kept in the session together with that seller's phone and address
 * fetched from the server, and lets the buyer confirm an order through one of two POST endpoints.
 * onCreate builds the navigation drawer, opens a non-cancelable loading dialog, reads mid, sid and
 * the seller text from SessionManager, and calls showPhone, whose Volley callback fills the text
 * views and dismisses that dialog. Each payment button opens a new loading dialog, stores it in
 * the shared alertDialog field and posts mid and sid. Every response, parse and network path of
 * the three requests dismisses whatever dialog that field holds at that moment. A successful
 * confirmation saves the returned orderId, calls removeOrderNo and restarts MainActivityBuyer in a
 * cleared task.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Button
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
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class MainActivityPaymentOptionBuyer : AppCompatActivity() {

    lateinit var mAdView: AdView

    lateinit var toggle      : ActionBarDrawerToggle
    lateinit var drawer : DrawerLayout
    lateinit var navView : NavigationView

    /**
     * Shared by onCreate and both button handlers. Each reassignment replaces the reference, so a
     * Volley callback dismisses the most recent dialog, not necessarily the one shown when its
     * request started.
     */
    lateinit var alertDialog : AlertDialog

    lateinit var session : SessionManager

    lateinit var buttonCod: Button
    lateinit var buttonAccount: Button
    lateinit var sellerText: TextView
    lateinit var phone: TextView
    lateinit var address: TextView

    /**
     * Filled in onCreate through string templates, so a null from the session becomes the text
     * "null" rather than leaving the property uninitialised. Both confirm requests send mid and
     * sid.
     */
    lateinit var mid: String
    lateinit var sid: String
    /**
     * Whatever session.getOrderNo() returns is shown in sellerText; removeOrderNo is called only
     * after a confirmed order.
     */
    lateinit var seller: String

    /**
     * Each endpoint URL is URL_ROOT joined to a path name, built once per activity instance when
     * its fields initialise.
     */
    private val classUrl = url()
    val URL_SHOW_SELLER_PHONE   = classUrl.URL_ROOT+"showSellerPhone"
    val URL_ORDER_CONFIRM_COD   = classUrl.URL_ROOT + "orderConfirmCod"
    val URL_ORDER_CONFIRM_ACCOUNT = classUrl.URL_ROOT + "orderConfirmAccount"

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_payment_option_buyer)

        session = SessionManager(applicationContext)

//        Navigation Drawer Start

        drawer      = findViewById(R.id.drawerLayout14)
        navView      = findViewById(R.id.navView14)

        // Registering the toggle as a drawer listener and calling syncState keeps the action bar
        // icon in step with the drawer's open or closed state; onOptionsItemSelected forwards taps
        // on that icon back to the toggle.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)

        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each menu entry starts its activity using the application object as context, while
        // logout delegates to SessionManager.
        navView.setNavigationItemSelectedListener {

            val BuyerContext = getApplication()

            when(it.itemId)
            {

                R.id.home -> {
                    val intent = Intent(BuyerContext, MainActivityBuyer::class.java)
                    startActivity(intent)
                }

                R.id.accountDetails -> {
                    val intent = Intent(BuyerContext, MainActivityAccountDetailsBuyer::class.java)
                    startActivity(intent)
                }

                R.id.orders -> {
                    val intent = Intent(BuyerContext, MainActivityOrdersBuyer::class.java)
                    startActivity(intent)
                }

                R.id.yourAddresses -> {
                    val intent = Intent(BuyerContext, MainActivityAddressBuyer::class.java)
                    startActivity(intent)
                }

                R.id.yourSellers -> {
                    val intent = Intent(BuyerContext, MainActivityAddedSellerBuyer::class.java)
                    startActivity(intent)
                }

                R.id.requests -> {
                    val intent = Intent(BuyerContext, MainActivityRequestBuyer::class.java)
                    startActivity(intent)
                }

                R.id.balancePayements -> {
                    val intent = Intent(BuyerContext, MainActivityBalanceBuyer::class.java)
                    startActivity(intent)
                }

                R.id.offlineOrders -> {
                    val intent = Intent(BuyerContext, MainActivityShowOfflineOrdersBuyer::class.java)
                    startActivity(intent)
                }

                R.id.tutorial -> {
                    val intent = Intent(BuyerContext, MainActivityTutorials::class.java)
                    startActivity(intent)
                }

                R.id.logout -> {
                    logoutUser()
                }

            }
            // Returning true for every item, including ids that match no branch, marks the
            // selection as handled.
            true
        }

//        Navigation Drawer Finish

//        Sending Loading Dialog Start

        var view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)

        // Shown before any network call, so the screen waits for showPhone's response.
        // setCancelable(false) stops Back presses and outside taps from closing it, which leaves
        // dismissal to a request callback.
        var builder = AlertDialog.Builder(this, R.style.CustomDialog)
            .setView(view)
            .setTitle("Please wait")

        alertDialog = builder.show()
        alertDialog.setCancelable(false)

//        Sending Loading Dialog Finish

        mid  = "${session.getId()}"
        sid  = "${session.getSid()}"
        seller = "${session.getOrderNo()}"

        // Runs after the session values have been read, so mid, sid and seller are already set
        // when it is called.
        session.checkLogin()

//        Adds

        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView21)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        buttonCod = findViewById(R.id.button13)
        buttonAccount = findViewById(R.id.button16)
        sellerText = findViewById(R.id.textView117)
        phone = findViewById(R.id.textView118)
        address = findViewById(R.id.textView119)

        // The request is asynchronous, so the seller text is set at once while phone and address
        // keep their layout text until the response arrives.
        showPhone()
        sellerText.text = seller

        // The two button handlers differ only in dialog style and endpoint. Each overwrites
        // alertDialog before sending, so the callback dismisses this new dialog.
        buttonCod.setOnClickListener {
            val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
            var builder = AlertDialog.Builder(this)
                .setView(view)
                .setTitle("Please wait")

            alertDialog = builder.show()
            alertDialog.setCancelable(false)
            orderConfirmCod()
        }

        buttonAccount.setOnClickListener {
            val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
            var builder = AlertDialog.Builder(this, R.style.CustomDialog)
                .setView(view)
                .setTitle("Please wait")

            alertDialog = builder.show()
            alertDialog.setCancelable(false)
            orderConfirmAccount()
        }

    }

    private fun logoutUser() {
        session.LogoutUser()
    }

    /**
     * Gives the drawer toggle the first chance to handle the item so the home icon opens or closes
     * the drawer; other items fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (toggle.onOptionsItemSelected(item))
        {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Posts mid and sid to URL_ORDER_CONFIRM_COD and expects JSON with a boolean error, a message
     * and, on success, an orderId. A body that is not JSON or lacks error raises JSONException,
     * which is only logged before the dialog closes.
     */
    private fun orderConfirmCod()
    {

        val stringRequest = object: StringRequest(Request.Method.POST, URL_ORDER_CONFIRM_COD,
            Response.Listener<String> { response ->

                try {

                    var obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {

                        val intent1 = Intent(getApplication(), MainActivityBuyer::class.java)
                        alertDialog.dismiss()
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()

                        // If orderId is missing, getString throws after the dialog is already
                        // dismissed and the toast shown. The catch then dismisses again, which
                        // does nothing to a dialog that is not showing, and no navigation happens.
                        val orderId = obj.getString("orderId")
                        session.putOrderId(orderId)

                        // The order number is cleared only after orderId is stored, so a rejected
                        // or unparseable response leaves the session value untouched.
                        session.removeOrderNo()

                        // CLEAR_TASK together with NEW_TASK removes every activity in the task,
                        // this one included, so Back from MainActivityBuyer cannot return to this
                        // screen.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1)

                    } else {
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {

                    e.printStackTrace()
                    alertDialog.dismiss()

                }

            }, Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {

            // Volley calls getParams when it builds the POST body and sends the map form-encoded.
            // It reads the mid and sid set in onCreate.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                params["sid"] = sid
                return params
            }
        }

        // If the instance is null, the request is silently dropped and the dialog is never
        // dismissed.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }

    /**
     * Same flow as orderConfirmCod but against URL_ORDER_CONFIRM_ACCOUNT. On success it also
     * stores orderId, clears the order number and restarts MainActivityBuyer in a fresh task.
     */
    private fun orderConfirmAccount()
    {


        val stringRequest = object: StringRequest(Request.Method.POST, URL_ORDER_CONFIRM_ACCOUNT,
            Response.Listener<String> { response ->

                try {

                    var obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {

                        val intent1 = Intent(getApplication(), MainActivityBuyer::class.java)
                        alertDialog.dismiss()
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()

                        val orderIdAccount = obj.getString("orderId")
                        session.putOrderId(orderIdAccount)

                        session.removeOrderNo()

                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1)

                    } else {
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {

                    e.printStackTrace()
                    alertDialog.dismiss()

                }

            }, Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {

            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                params["sid"] = sid
                return params
            }
        }

        // If the instance is null, the request is silently dropped and the dialog is never
        // dismissed.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }

    /**
     * Posts only sid to URL_SHOW_SELLER_PHONE. When error is false it puts labels in front of the
     * returned values; for example, a phone of 12345 is shown as "Phone: 12345".
     */
    private fun showPhone()
    {



        val stringRequest = object: StringRequest(Request.Method.POST, URL_SHOW_SELLER_PHONE,
            Response.Listener<String> { response ->

                try {

                    val obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {

                        phone.text = "Phone: "+obj.getString("phone")
                        address.text = "Address: "+obj.getString("address")

                        alertDialog.dismiss()

                    } else {
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {

                    // A malformed body leaves phone and address unchanged but still closes the
                    // startup dialog, so the buttons become reachable.
                    e.printStackTrace()
                    alertDialog.dismiss()
                }

            }, Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                // Any Volley error, including timeouts and server error codes, is reported with
                // the same fixed text before the dialog closes.
                alertDialog.dismiss()
            }) {

            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["sid"] = sid
                return params
            }
        }

        // Called only from onCreate, so this callback is what closes the dialog shown at startup.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }

}
