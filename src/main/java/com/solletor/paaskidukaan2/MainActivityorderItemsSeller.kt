/*
 * Shows one seller order's items from the server, lets the seller go on to delivery, and builds a
 * printable PDF bill. onCreate reads mid, cid and the order ids from SessionManager, wires the
 * drawer and buttons, shows a non-cancelable loading dialog and, after 500 ms, calls loadItems,
 * which fills the views, storeName, the shared items array and the list. The print button leads to
 * savePdf, which reads that array and those views, writes bill.pdf and passes it to print. savePdf
 * relies on loadItems having succeeded, because storeName and array are set only there. The
 * deliver button opens a new dialog and calls checkCid, which opens the buyer-location map on
 * success.
 */
package com.solletor.paaskidukaan2

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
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
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Chunk
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.text.pdf.draw.LineSeparator
import com.itextpdf.text.pdf.draw.VerticalPositionMark

import java.io.FileOutputStream
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MainActivityorderItemsSeller : AppCompatActivity() {

    /**
     * Both endpoints below are built by appending a path to classUrl.URL_ROOT.
     */
    private val classUrl = url()
    val URL_SHOW_ORDER_DETAILS = classUrl.URL_ROOT + "showOrderDetailsSeller"
    val URL_CHECK_CID = classUrl.URL_ROOT + "checkCid"
    lateinit var mItemListView: ListView
    /**
     * Rows are only ever appended, in the order the server lists them.
     */
    lateinit var mItemList: MutableList<itemList4>
    /**
     * The raw "items" array from the last successful load, kept so savePdf can filter rows by
     * status after the list is shown.
     */
    lateinit var array: JSONArray
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var session: SessionManager
    /**
     * Sent to the server as "orderId" but read from session.getOrderNo(); orderNoBill below comes
     * from session.getOrderId() and is used only in the invoice number.
     */
    lateinit var orderId: String
    lateinit var orderNo: TextView
    lateinit var name: TextView
    lateinit var phone: TextView
    lateinit var address: TextView
    lateinit var amount: TextView
    lateinit var printButton: Button
    lateinit var code: TextView
    lateinit var mid: String
    /**
     * A value of "0" is treated by the deliver button as "no address", and no request is made.
     */
    lateinit var cid: String
    lateinit var time: TextView
    lateinit var orderNoBill: String
    lateinit var buttonDeliver: Button
    lateinit var storeName: String
    /**
     * Reassigned each time a loading dialog opens, so request handlers dismiss whichever dialog
     * was shown last.
     */
    lateinit var alertDialog: AlertDialog

    lateinit var mAdView : AdView

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes the home/up press to open or close the drawer; any other item falls
        // through to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    }

    /**
     * POSTs mid and cid; "error" false dismisses the dialog and opens MapsActivityBuyerLocation,
     * "error" true shows the server's "message", and a body that fails JSON parsing is only
     * logged.
     */
    private fun checkCid(cid: String){
        val stringRequest = object : StringRequest(Request.Method.POST,URL_CHECK_CID,
            Response.Listener { s ->
                try {
                    val jsonObject = JSONObject(s)
                    val error = jsonObject.getBoolean("error")
                    if (!error) {
                        alertDialog.dismiss()
                        startActivity(Intent(application,MapsActivityBuyerLocation::class.java))

                    } else {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG)
                            .show()
                        alertDialog.dismiss()
                    }
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                    alertDialog.dismiss()
                }
            }, Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {
            // Volley sends these pairs as the form-encoded POST body.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                params["cid"] = cid
                return params
            }

        }

        // If the instance is null, nothing is queued and the non-cancelable dialog is never
        // dismissed.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    /**
     * Delegates to SessionManager.LogoutUser; this activity is not finished here.
     */
    private fun logoutUser(){

        session.LogoutUser()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_activityorder_items_seller)
        // This first dialog covers the initial load and is dismissed by loadItems' handlers.
        val builder = AlertDialog.Builder(this, R.style.CustomDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        builder.setView(view).setTitle("Please wait")
        alertDialog = builder.show()
        // Non-cancelable so the user cannot close it before the request finishes.
        alertDialog.setCancelable(false)

        drawer = findViewById(R.id.drawerLayout35)
        navView = findViewById(R.id.navView35)
        // Links the drawer to the action bar, and syncState draws the indicator to match the
        // drawer's current state.
        toggle= ActionBarDrawerToggle(this, drawer,R.string.open,R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Intents are built once and reused on every menu tap.
        val homeIntent = Intent(application,MainActivityseller::class.java)
        val accountDetailsIntent = Intent(application,MainActivityAccountDetailsSeller::class.java)
        val ordersIntent = Intent(application,MainActivityOrdersSeller::class.java)
        val buyersIntent = Intent(application,MainActivityAddedBuyerSeller::class.java)
        val requestsIntent = Intent(application,MainActivityRequestSeller::class.java)
        val balancePaymentsIntent = Intent(application,MainActivityBalanceSeller::class.java)
        val analyticsIntent = Intent(application,MainActivityAnalyticsSeller::class.java)
        val offlineOrdersIntent = Intent(application,MainActivityShowOfflineOrders::class.java)
        val tutorialsIntent = Intent(application,MainActivityTutorials::class.java)
        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home1 -> startActivity(homeIntent)
                R.id.accountDetails1 -> {
                    // Only the account, offline-orders and orders entries set CLEAR_TOP and
                    // NEW_TASK; the other entries start a plain new activity.
                    accountDetailsIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(accountDetailsIntent)
                }
                R.id.offlineOrders1 -> {
                    offlineOrdersIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(offlineOrdersIntent)
                }
                R.id.orders1 -> {
                    ordersIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(ordersIntent)
                }
                R.id.yourBuyers -> startActivity(buyersIntent)
                R.id.requests1 -> startActivity(requestsIntent)
                R.id.balancePayements1 -> startActivity(balancePaymentsIntent)
                R.id.analyticsSeller -> startActivity(analyticsIntent)
                R.id.tutorial1 -> startActivity(tutorialsIntent)
                R.id.logout1 -> logoutUser()
            }
            // Returning true marks every item as handled, including logout.
            true
        }
        session = SessionManager(applicationContext)
        // toString turns a null session value into the text "null", which would then be sent as a
        // parameter as is.
        orderId = session.getOrderNo().toString()
        name = findViewById(R.id.textView26)
        phone = findViewById(R.id.textView122)
        address = findViewById(R.id.textView123)
        amount = findViewById(R.id.textView73)
        time = findViewById(R.id.textView143)
        printButton = findViewById(R.id.button60)
        orderNo = findViewById(R.id.textView140)
        buttonDeliver = findViewById(R.id.button54)
        code = findViewById(R.id.textView142)
        mid = session.getId().toString()
        cid = session.getSid().toString()
        // Runs after the ids are read, so those fields are assigned either way.
        session.checkLogin()
        orderNoBill = session.getOrderId().toString()

        // Initialises the ads SDK with an empty callback, then loads a banner into adView17.
        MobileAds.initialize(this){}
        mAdView = findViewById(R.id.adView17)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        buttonDeliver.setOnClickListener {
            // With no address there is nothing to check, so only a toast is shown.
            if (cid == "0"){
                Toast.makeText(applicationContext,"Address is not available",Toast.LENGTH_LONG).show()
            }
            else {
                // A fresh dialog replaces the alertDialog reference, so checkCid's handlers
                // dismiss this one and not the earlier one.
                val builder = AlertDialog.Builder(this)
                val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
                builder.setView(view).setTitle("Please wait")
                alertDialog = builder.show()
                alertDialog.setCancelable(false)
                checkCid(cid)
            }
        }

        time.text = session.getTime()

        printButton.setOnClickListener {
            // The runtime check only runs above API 23; request code 100 is matched in
            // onRequestPermissionsResult, which calls savePdf once permission is granted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    requestPermissions(permissions, 100)
                }
                else {
                    savePdf()
                }
            }
            else {
                savePdf()
            }
        }

        mItemListView = findViewById(R.id.listViewOrderItemsSeller)

        mItemList = ArrayList()
        // Loading starts half a second after onCreate, and the views and session values it reads
        // are all assigned above by then. The non-cancelable dialog opened at the top of onCreate
        // stays up until the response or error handler in loadItems dismisses it.
        Handler().postDelayed({
            loadItems()
        },500)

    }

    /**
     * POSTs mid, orderId and cid; on "error" false it fills the header views and list, otherwise
     * it shows the server's "message". Every path dismisses the loading dialog.
     */
    private fun loadItems(){

        val stringRequest = object : StringRequest(Request.Method.POST,URL_SHOW_ORDER_DETAILS,
            Response.Listener { s ->
                try {
                    val jsonObject = JSONObject(s)
                    val error = jsonObject.getBoolean("error")
                    if (!error) {
                        alertDialog.dismiss()
                        // The texts set here are later read back by savePdf: amount becomes the
                        // bill's total line and name its customer.
                        amount.text = "Total : "+jsonObject.getString("tCost")
                        code.text = jsonObject.getString("code")
                        orderNo.text = jsonObject.getString("orderNo")
                        name.text = jsonObject.getString("name")
                        storeName = jsonObject.getString("storeName")
                        phone.text = "Phone: "+jsonObject.getString("phone")
                        address.text = "address: "+jsonObject.getString("address")
                        // Stored in the field so savePdf can walk the same rows.
                        array = jsonObject.getJSONArray("items")
                        // Each row becomes itemList4(item, cost, number, status), all as strings.
                        // The adapter is rebuilt on every pass with the whole list, so after the
                        // loop it shows every row; an empty array leaves the list with no adapter.
                        for(i in 0 until array.length()){
                            val actor = array.getJSONObject(i)
                            val item = actor.getString("item")
                            val cost = actor.getString("cost")
                            val number = actor.getString("number")
                            val status = actor.getString("status")
                            val iL = itemList4(item,cost,number,status)

                            mItemList.add(iL)

                            val adapter = itemAdapter5(this,mItemList)
                            mItemListView.adapter = adapter
                            mItemListView.itemsCanFocus

                        }



                    } else {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG)
                            .show()
                        alertDialog.dismiss()
                    }
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                    alertDialog.dismiss()
                }
            }, Response.ErrorListener { volleyError ->
                Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {
            // mid and cid come from the session; orderId is the value read in onCreate.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                params["orderId"] = orderId
                params["cid"] = cid
                return params
            }

        }

        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }

    /**
     * Writes the bill into the app's Documents folder, then opens the print dialog for it; any
     * failure is shown as a toast with the exception message.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun savePdf() {
        val doc = Document()

        // Fixed file name, so each bill overwrites the previous one.
        val path = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString()+"/" +"bill.pdf"
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(path)
            // The writer must be bound to the stream before open, or the content would not be
            // written to the file.
            PdfWriter.getInstance(doc, out)
            doc.open()
            val mTextSmall = Font(Font.FontFamily.COURIER, 20f, Font.NORMAL, BaseColor.BLACK)
            // Two Courier fonts: 20 pt for most text and 30 pt for the store name.
            addNewItem(doc, "Digital Dukaan", Element.ALIGN_CENTER, mTextSmall)
            val mTextBig = Font(Font.FontFamily.COURIER, 30f, Font.NORMAL, BaseColor.BLACK)
            addNewItem(doc, storeName, Element.ALIGN_CENTER, mTextBig)
            addLineSeperator(doc)

            val customer = name.text.toString()
            addNewItemLeftRight(doc, "Customer: $customer", time.text.toString(), mTextSmall, mTextSmall)
            // The invoice number is session.getOnOff() and orderNoBill joined by a hyphen.
            addNewItemLeftRight(doc, "Invoice No.: ${session.getOnOff()+"-"+orderNoBill}", " ", mTextSmall, mTextSmall)
            addLineSeperator(doc)
            addNewItemLeftRight(doc, "Item", "Price", mTextSmall, mTextSmall)
            addLineSeperator(doc)

            for(i in 0 until array.length()){
                val actor = array.getJSONObject(i)
                // Only rows with status exactly "Completed" are billed; other rows still appear in
                // the on-screen list.
                if (actor.getString("status") == "Completed") {
                    val item = actor.getString("item")
                    val cost = actor.getString("cost")
                    val number = actor.getString("number")
                    addNewItemLeftRight(doc, item, cost, mTextSmall, mTextSmall)
                    addNewItemLeftRight(doc, "Quantity: $number", "", mTextSmall, mTextSmall)
                }

            }
            addLineSeperator(doc)
            val total = amount.text.toString()
            // The total reuses the amount view text, which comes from the server's "tCost"; it is
            // not a sum of the rows printed above.
            addNewItem(doc,total, Element.ALIGN_CENTER, mTextSmall)

            // Closing finishes the PDF, so the print step below reads a complete file.
            doc.close()

            // Calls this class's print(path), not Kotlin's console print.
            print(path)

            Toast.makeText(this, "bill.pdf\nis saved to\n$path", Toast.LENGTH_SHORT).show()
        }
        catch (e: Exception) {
            // Also reached if loadItems never succeeded, because storeName and array are then
            // unset.
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        }
        finally {
            // doc.close() closes the file too; this also closes it when the bill fails midway.
            out?.close()
        }
    }

    /**
     * Draws a black separator with alpha 68 out of 255, with a blank paragraph above and below it.
     */
    private fun addLineSeperator(doc: Document){
        val lineSeprater = LineSeparator()
        lineSeprater.lineColor = BaseColor(0, 0, 0, 68)
        addLineSpace(doc)
        doc.add(Chunk(lineSeprater))
        addLineSpace(doc)

    }

    private fun addLineSpace(document: Document){
        // An empty paragraph is the only spacing used between blocks.
        document.add(Paragraph(""))

    }

    /**
     * The VerticalPositionMark chunk pushes the text after it to the right margin, so the left and
     * right texts share one line at opposite edges.
     */
    private fun addNewItemLeftRight(doc: Document, textLeft:String,textRight:String, headingFont:Font, valueFont:Font){
        val headingL = Chunk(textLeft,headingFont)
        val valueR = Chunk(textRight,valueFont)
        val prg = Paragraph(headingL)
        prg.add(Chunk(VerticalPositionMark()))
        prg.add(valueR)
        doc.add(prg)
    }

    /**
     * Wraps one chunk in a paragraph so the alignment applies to the whole line.
     */
    private fun addNewItem(doc: Document, text:String, align:Int, style:Font){
        val chunk = Chunk(text,style)
        val prg = Paragraph(chunk)
        prg.alignment = align
        doc.add(prg)

    }

    /**
     * Hands the file at path to the system print service through PDFDocumentAdapter, as a job
     * named "Document" with default attributes.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun print(path: String){
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val printAdapter = PDFDocumentAdapter(this, path)
        printManager.print(
            "Document", printAdapter,
            PrintAttributes.Builder().build()
        )
    }

    /**
     * Only request code 100 is handled; grantResults[0] is enough because only one permission is
     * requested.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == 100) {
            // An empty result array, as on a cancelled request, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePdf()
            }
            else {
                Toast.makeText(this, "Permission denied...!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
