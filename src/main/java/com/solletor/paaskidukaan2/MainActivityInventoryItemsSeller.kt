/*
 * Lists a seller's inventory for the category stored in the session and lets the seller add items,
 * either by typing them into a form or by scanning a barcode first. onCreate shows a blocking
 * "Please wait" dialog, sets up the navigation drawer, reads the seller id and category from
 * SessionManager, and calls loaditems half a second later to fill the ListView from the server.
 * Manual adds go from the form dialog to addItem. Scanned adds go from the ZXing scanner to
 * onActivityResult, then checkBarcode, openDialog and addItem1. Every request path shares the
 * single alertDialog field: each shows a fresh loading dialog into it before sending, and each
 * response or error handler dismisses it. A successful add calls recreate(), so the list is
 * fetched again.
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
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult

import org.json.JSONException
import org.json.JSONObject

/**
 * Views and session values are lateinit fields assigned in onCreate; reading one before onCreate
 * assigns it throws UninitializedPropertyAccessException.
 */
class MainActivityInventoryItemsSeller : AppCompatActivity() {

    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toggle: ActionBarDrawerToggle

    lateinit var session: SessionManager
    /**
     * Seller id from the session, sent as "mid" with each request that changes or lists items.
     */
    lateinit var mid: String
    /**
     * Category value from session.getMenu(), shown as the action bar title and sent as "cat" next
     * to mid in the list and add requests.
     */
    lateinit var cat: String

    lateinit var mAdView: AdView
    /**
     * Holds the loading dialog shown most recently; it is reassigned every time a new one is
     * shown, so a response handler dismisses whichever dialog is in the field at that moment.
     */
    lateinit var alertDialog: AlertDialog

    lateinit var mItemListView: ListView
    /**
     * Backing list for the ListView; loaditems only appends to it, and it starts empty on every
     * creation, including after recreate().
     */
    lateinit var mItemList: MutableList<itemList1>

    lateinit var buttonBarcode: Button

    /**
     * Supplies URL_ROOT, to which each endpoint name below is appended.
     */
    private val classUrl = url()

    // Server endpoints used by this screen
    val URL_ORDER_SHOW_ITEM = classUrl.URL_ROOT + "showItemInventory"
    /**
     * Queried with the scanned barcode alone; a successful reply carries the item name used to
     * prefill the scan dialog.
     */
    val URL_ORDER_SHOW_ITEM_NAME = classUrl.URL_ROOT + "showItemName"

    val URL_ADD_ITEM = classUrl.URL_ROOT + "addNewItemInventory"
    /**
     * Takes the same fields as URL_ADD_ITEM plus "barcode".
     */
    val URL_ADD_ITEM_BARCODE = classUrl.URL_ROOT + "addNewItemBarcodeInventory"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_inventory_items_seller)

        // The first loading dialog is shown right away and made non-cancelable, so the screen
        // stays blocked until loaditems's response or error dismisses it.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        val mBuilder = AlertDialog.Builder(this, R.style.CustomDialog)
            .setView(dialogView)
            .setTitle("Please wait")

        alertDialog = mBuilder.show()
        alertDialog.setCancelable(false)

        session = SessionManager(applicationContext)

        drawer = findViewById(R.id.drawerLayout29)
        navView = findViewById(R.id.navView29)
        // Ties the drawer to the action bar home button; syncState sets the indicator to match the
        // drawer's current state, and onOptionsItemSelected forwards taps to the toggle.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)

        drawer.addDrawerListener(toggle)
        toggle.syncState()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The intents are built once and reused for every drawer tap; the branches that add
        // NEW_TASK|CLEAR_TOP make Android close any activities above an existing instance of that
        // screen instead of stacking a new copy.
        val intentHome = Intent(application, MainActivityseller::class.java)
        val intentAccountDetails = Intent(application, MainActivityAccountDetailsSeller::class.java)
        val intentOrders = Intent(application, MainActivityOrdersSeller::class.java)
        val intentAddedBuyers = Intent(application, MainActivityAddedBuyerSeller::class.java)
        val intentRequests = Intent(application, MainActivityRequestSeller::class.java)
        val intentBalance = Intent(application, MainActivityBalanceSeller::class.java)
        val intentAnalytics = Intent(application, MainActivityAnalyticsSeller::class.java)
        val intentOfflineOrders = Intent(application, MainActivityShowOfflineOrders::class.java)
        val intentTutorials = Intent(application, MainActivityTutorials::class.java)

        navView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.home1 -> {
                    startActivity(intentHome)
                }
                R.id.accountDetails1 -> {
                    intentAccountDetails.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intentAccountDetails)
                }
                R.id.orders1 -> {
                    intentOrders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intentOrders)
                }
                R.id.yourBuyers -> {
                    startActivity(intentAddedBuyers)
                }
                R.id.requests1->{
                    startActivity(intentRequests)
                }
                R.id.balancePayements1 -> {
                    startActivity(intentBalance)
                }
                R.id.analyticsSeller -> {
                    startActivity(intentAnalytics)
                }
                R.id.offlineOrders1 -> {
                    intentOfflineOrders.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intentOfflineOrders)
                }
                R.id.tutorial1-> {
                    startActivity(intentTutorials)
                }
                R.id.logout1 -> {
                    logoutUser()
                }

            }
            // Returning true marks the tapped item as handled, including ids the when does not
            // list.
            true
        }

        // mid and cat are read before session.checkLogin() runs; if a getter returns null,
        // toString() yields the text "null" rather than throwing.
        mid = session.getId().toString()
        cat = session.getMenu().toString()
        session.checkLogin()

        actionBar?.title = cat
        supportActionBar?.title = cat

        // The initialization callback is empty, so the banner request below is sent without
        // waiting for it to finish.
        MobileAds.initialize(this) { initializationStatus -> }
        mAdView = findViewById<AdView>(R.id.adView13)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        buttonBarcode = findViewById(R.id.button38)
        mItemListView = findViewById<ListView>(R.id.listViewMain)
        mItemList = ArrayList()

        // Handler() with no argument binds to the current thread's looper, here the main one, so
        // loaditems runs on the UI thread 500 ms after onCreate.
        Handler().postDelayed({
            loaditems()
        },500)


        // Opens add_item_dialog; button28 reads the form and calls addItem, and button29 only
        // closes the dialog.
        val addOrderButton = findViewById<Button>(R.id.button24)
        addOrderButton.setOnClickListener() {
            val mDialogView =
                LayoutInflater.from(this).inflate(R.layout.add_item_dialog, null)
            val mBuilder = AlertDialog.Builder(this)
                .setView(mDialogView)
                .setTitle("Add Item")
            //show dialog
            val mAlertDialog = mBuilder.show()
            val button58 =
                mDialogView.findViewById<Button>(R.id.button28)

            button58.setOnClickListener {

                //dismiss dialog
                mAlertDialog.dismiss()

                // A new loading dialog replaces the field before the request is queued, so
                // addItem's handlers dismiss this one.
                val dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
                val mBuilder = AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setTitle("Please wait")

                alertDialog = mBuilder.show()
                alertDialog.setCancelable(false)

                val editTextTextPersonName3 =
                    mDialogView.findViewById<EditText>(R.id.editTextTextPersonName3)
                val editTextTextPersonName4 =
                    mDialogView.findViewById<EditText>(R.id.editTextTextPersonName4)

                val editTextTextPersonName =
                    mDialogView.findViewById<EditText>(R.id.editTextTextPersonName)

                val editTextTextPersonName5 =
                    mDialogView.findViewById<EditText>(R.id.editTextTextPersonName5)
                val editTextTextPersonName6 =
                    mDialogView.findViewById<EditText>(R.id.editTextTextPersonName6)
                val editTextTextPersonName15 =
                    mDialogView.findViewById<EditText>(R.id.editTextTextPersonName15)

                // Fields are read as raw text with no checks; an empty field is sent as an empty
                // string.
                val item = editTextTextPersonName3.text.toString()

                val rack = editTextTextPersonName4.text.toString()

                val subRack = editTextTextPersonName.text.toString()

                val avail = editTextTextPersonName5.text.toString()

                val costPrice = editTextTextPersonName6.text.toString()

                val sellingPrice = editTextTextPersonName15.text.toString()

                // The parameter order differs from the read order: addItem takes avail and
                // costPrice before subRack, so subRack goes fifth and sellingPrice sixth.
                addItem(item,rack,avail,costPrice,subRack,sellingPrice)
            }

            val button59 =
                mDialogView.findViewById<Button>(R.id.button29)



            button59.setOnClickListener {

                //dismiss dialog
                mAlertDialog.dismiss()

            }
        }

        buttonBarcode.setOnClickListener(){
            // Launches the ZXing scan activity; its result returns through onActivityResult.
            IntentIntegrator(this).initiateScan()

        }



    }

    private fun logoutUser() {
        session.LogoutUser()
    }

    /**
     * Only RESULT_OK results are examined; parseActivityResult returns null for request codes that
     * do not belong to the scanner, and those are passed to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == RESULT_OK) {
            var result: IntentResult? = IntentIntegrator.parseActivityResult(
                requestCode,
                resultCode, intent
            )

            if (result != null) {
                // Null contents means the scanner returned without a code, so no lookup is sent.
                if (result.contents == null) {
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, "Scanned: " + result.contents, Toast.LENGTH_LONG).show()
                    var barcode = result.contents

                    val dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
                    val mBuilder = AlertDialog.Builder(this)
                        .setView(dialogView)
                        .setTitle("Please wait")

                    alertDialog = mBuilder.show()
                    alertDialog.setCancelable(false)
                    checkBarcode(barcode)
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent)
            }
        }
    }

    /**
     * Posts the barcode alone; when "error" is false it reads "item" and opens the prefilled add
     * dialog, otherwise it shows the server's "message". A missing key or malformed JSON lands in
     * the catch block, and it and the network error handler both dismiss the loading dialog opened
     * in onActivityResult.
     */
    private fun checkBarcode(barcode:String) {


        val stringRequest = object : StringRequest(
            Method.POST, URL_ORDER_SHOW_ITEM_NAME,
            Response.Listener<String> { response ->
                try {
                    val obj = JSONObject(response)

                    // getBoolean throws JSONException when "error" is absent; the catch below
                    // handles that.
                    if (!obj.getBoolean("error")) {
                        alertDialog.dismiss()

                        val item = obj.getString("item")
                        Toast.makeText(applicationContext, barcode, Toast.LENGTH_LONG).show()
                        // The loading dialog is dismissed just before this call, so the form is
                        // not covered by it.
                        openDialog(item,barcode)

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
            Response.ErrorListener { volleyError: VolleyError ->
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                // Dismiss the alert dialog on error
                alertDialog.dismiss()
                                }) {
            // Volley calls getParams to build the form-encoded POST body; unlike the add and list
            // requests, this one sends neither mid nor cat.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                params["barcode"] = barcode



                return params
            }
        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    /**
     * Builds the same form as the manual dialog from add_item_dialog2, prefilled with the
     * looked-up name and with the scanned code shown in textView52. The selling price here comes
     * from editTextTextPersonName16, not editTextTextPersonName15.
     */
    private fun openDialog(itemDes: String, code:String) {
        val mDialogView =
            LayoutInflater.from(this).inflate(R.layout.add_item_dialog2, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setTitle("Add Item")

        val editTextTextPersonName3 =
            mDialogView.findViewById<EditText>(R.id.editTextTextPersonName3)
        val editTextTextPersonName4 =
            mDialogView.findViewById<EditText>(R.id.editTextTextPersonName4)
        val editTextTextPersonName =
            mDialogView.findViewById<EditText>(R.id.editTextTextPersonName)
        val editTextTextPersonName5 =
            mDialogView.findViewById<EditText>(R.id.editTextTextPersonName5)
        val editTextTextPersonName6 =
            mDialogView.findViewById<EditText>(R.id.editTextTextPersonName6)
        val textView52 =
            mDialogView.findViewById<TextView>(R.id.textView52)
        val editTextTextPersonName16 =
            mDialogView.findViewById<EditText>(R.id.editTextTextPersonName16)

        // !! throws NullPointerException if add_item_dialog2 lacks either id.
        textView52!!.text = code
        editTextTextPersonName3!!.setText(itemDes)

        //show dialog
        val mAlertDialog = mBuilder.show()
        val button58 =
            mDialogView.findViewById<Button>(R.id.button28)

        button58.setOnClickListener {

            //dismiss dialog
            mAlertDialog.dismiss()

            val dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
            val mBuilder = AlertDialog.Builder(this)
                .setView(dialogView)
                .setTitle("Please wait")

            alertDialog = mBuilder.show()
            alertDialog.setCancelable(false)

            // Fields are read when the button is tapped, so any edit the user makes to the
            // prefilled name is what gets sent.
            val item = editTextTextPersonName3.text.toString()

            val rack = editTextTextPersonName4.text.toString()

            val subRack = editTextTextPersonName.text.toString()

            val avail = editTextTextPersonName5.text.toString()

            val costPrice = editTextTextPersonName6.text.toString()

            val sellingPrice = editTextTextPersonName16.text.toString()

            // As in addItem, with the scanned code added last and sent as "barcode".
            addItem1(item,rack,avail,costPrice,subRack,sellingPrice,code)
        }

        val button59 =
            mDialogView.findViewById<Button>(R.id.button29)



        button59.setOnClickListener {

            //dismiss dialog
            mAlertDialog.dismiss()

        }
    }

    /**
     * Adds the item together with its barcode. On error=false it shows the message and calls
     * recreate(), which runs onCreate again so loaditems fetches the list with the new item. On
     * error=true it only shows the message and leaves the screen as it is.
     */
    private fun addItem1(item:String,rack:String,avail:String,costPrice:String,subRack:String,sellingPrice:String,code:String) {
        val stringRequest = object : StringRequest(
            Method.POST, URL_ADD_ITEM_BARCODE,
            Response.Listener<String> { response ->
                try {
                    val obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()



                        // The loading dialog is dismissed before recreate(); Android logs a leaked
                        // window if a dialog is still showing when its activity is destroyed.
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
            Response.ErrorListener { volleyError: VolleyError ->
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                // Dismiss the alert dialog on error
                alertDialog.dismiss()
            }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // Parameter names must match the keys the endpoint reads; "barcode" is the only
                // one that URL_ADD_ITEM does not also receive.
                params["mid"] = mid
                params["cat"] = cat
                params["item"] = item
                params["rack"] = rack
                params["avail"] = avail
                params["costPrice"] = costPrice
                params["subRack"] = subRack
                params["sellingPrice"] = sellingPrice
                params["barcode"] = code

                return params
            }
        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }



    /**
     * The drawer toggle handles the home button first and returns true when it opened or closed
     * the drawer; any other item falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if(toggle.onOptionsItemSelected(item)) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Posts mid and cat. A reply with error=false must hold an "item" array whose objects each
     * have id, item, rack, costPrice, sellingPrice and avail. Each row is appended to mItemList
     * and then shown through the adapter. A network failure of any kind is reported as "No
     * internet connection".
     */
    private fun loaditems() {


        val stringRequest = object : StringRequest(
            Method.POST, URL_ORDER_SHOW_ITEM,
            Response.Listener<String> { response ->
                // Dismiss the alert dialog when the server responds
                try {
                    val obj = JSONObject(response)
                    if (!obj.getBoolean("error")) {

                        // getJSONArray throws if "item" is missing or is not an array; the outer
                        // catch then dismisses the loading dialog.
                        val array = obj.getJSONArray("item")
                        try {


                            // When the array is empty, 0..-1 is an empty range, so no adapter is
                            // set and the dialog is simply dismissed.
                            for (i in 0..array.length() - 1) {
                                val itemObject = array.getJSONObject(i)


                                // getString throws on a missing key, which ends the loop in the
                                // inner catch. Rows parsed before the bad one stay in mItemList
                                // and remain on screen. For example, if the third object lacks
                                // "rack", the first two rows are shown.
                                val id = itemObject.getString("id")
                                val item = itemObject.getString("item")
                                val rack = itemObject.getString("rack")
                                val costPrice = itemObject.getString("costPrice")
                                val sellingPrice = itemObject.getString("sellingPrice")
                                val avail = itemObject.getString("avail")



                                // Arguments go positionally in this order: id, item, rack,
                                // costPrice, sellingPrice, avail. The subRack sent by the add
                                // requests is not read here.
                                val mItemList1 = itemList1(
                                    id,
                                    item,
                                    rack,
                                    costPrice,
                                    sellingPrice,
                                    avail


                                    )
                                mItemList.add(mItemList1)
                                val mItemAdapter = itemAdapter1(this, mItemList)
                                mItemListView.adapter = mItemAdapter







                                mItemListView.getItemsCanFocus();








                            }
                            alertDialog.dismiss()


                        } catch (e: JSONException) {
                            alertDialog.dismiss()
                            e.printStackTrace()
                        }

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
            Response.ErrorListener { volleyError: VolleyError ->
                Toast.makeText(
                    applicationContext,
                    "No internet connection",
                    Toast.LENGTH_LONG
                ).show()
                // Dismiss the alert dialog on error
                alertDialog.dismiss()
            }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["mid"] = mid
                params["cat"] = cat



                return params
            }
        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    /**
     * Sends the six form values with mid and cat to URL_ADD_ITEM, with no barcode. It handles the
     * reply the same way as addItem1, recreating the screen on success and showing the server's
     * message otherwise.
     */
    private fun addItem(item:String,rack:String,avail:String,costPrice:String,subRack:String,sellingPrice:String) {

        val stringRequest = object : StringRequest(
            Method.POST, URL_ADD_ITEM,
            Response.Listener<String> { response ->
                try {
                    val obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {
                        Toast.makeText(
                            applicationContext,
                            obj.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()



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
            Response.ErrorListener { volleyError: VolleyError ->
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                // Dismiss the alert dialog on error
                alertDialog.dismiss()
            }) {
            // These keys match addItem1's, minus "barcode", so the two add requests differ only in
            // endpoint and that one field.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["mid"] = mid
                params["cat"] = cat
                params["item"] = item
                params["rack"] = rack
                params["avail"] = avail
                params["costPrice"] = costPrice
                params["subRack"] = subRack
                params["sellingPrice"] = sellingPrice

                return params
            }
        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
