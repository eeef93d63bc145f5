/*
 * Shows each buyer's balance in a row, and makes the row's two buttons open an amount dialog
 * followed by a loading dialog that cannot be cancelled. The loading dialog is stored in the
 * adapter's alertDialog field, and then settle or add posts mid, cid and amount to the server. The
 * response callbacks dismiss whatever dialog that field holds, so the field must be set before
 * either request is sent. After a reply that parses as JSON, the hosting activity is recreated.
 * Tapping the row itself stores the buyer's sid in the session and opens the balance detail
 * screen.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

/**
 * Adapter for the seller's balance list: each row shows a buyer and their balance, opens that
 * buyer's balance screen on tap, and offers Settle and Add dialogs that post an amount to the
 * server.
 */
class balanceAdapterSeller(private val context: Activity, internal var balanceList: List<balanceList>) : ArrayAdapter<balanceList>(context, R.layout.balance_container2, balanceList) {

    /**
     * Both endpoint URLs are the shared root from url() with a path added, built once for each
     * adapter instance.
     */
    private val classUrl= url()
    val URL_SETTLE_BUYER_SELLER = classUrl.URL_ROOT +"settleBuyerSeller"
    val URL_ADD_AMOUNT_BUYER_SELLER = classUrl.URL_ROOT +"addAmountBuyerSeller"
    /**
     * This field is reassigned on every getView call, and the row click listener reads it when the
     * click fires.
     */
    lateinit var session: SessionManager
    /**
     * Holds the loading dialog shown most recently; the settle and add callbacks dismiss whatever
     * it holds when their response arrives.
     */
    lateinit var alertDialog: AlertDialog

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.layoutInflater
        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own listeners tied to its own position.
        val listViewItem = layoutInflater.inflate(R.layout.balance_container2, null, true)

        session = SessionManager(context)
        // mid is the id stored in the session; it is sent with every settle or add request made
        // from this row.
        val mid = session.getId().toString()
        val txt_seller = listViewItem.findViewById<TextView>(R.id.textView74)
        val txt_amount = listViewItem.findViewById<TextView>(R.id.textView75)
        val btn_settle = listViewItem.findViewById<Button>(R.id.button15)
        val btn_add = listViewItem.findViewById<Button>(R.id.button49)

        val balance = balanceList[position]

        txt_seller.text = balance.seller
        txt_amount.text = "Balance: "+balance.amount
        // cid is captured for this row, so the row click and both buttons always act on this row's
        // buyer.
        val cid = balance.sid

        listViewItem.setOnClickListener {
            // The sid is stored before the activity starts, so the next screen can read which
            // buyer was tapped.
            session.putSid(cid)
            val settleIntent = Intent(context, MainActivityShowBalanceSeller::class.java)
            ContextCompat.startActivity(context, settleIntent, null)
        }

        btn_settle.setOnClickListener {
                // Settle and Add use the same settle_dialog layout; only the title and the request
                // that is sent differ.
                val view = LayoutInflater.from(context).inflate(R.layout.settle_dialog, null)

                val viewer = AlertDialog.Builder(context)
                        .setView(view)
                        .setTitle("Settle")
                // This local alertDialog is the amount dialog and hides the field of the same
                // name, so the inner listener uses this. to reach the field.
                val alertDialog = viewer.show()
                val btn_settle_amount = view.findViewById<Button>(R.id.button34)
                btn_settle_amount.setOnClickListener {
                    alertDialog.dismiss()

                    val loading_dialog = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)

                    val loading = AlertDialog.Builder(context, R.style.CustomDialog)
                            .setView(loading_dialog)
                            .setTitle("Please wait")

                val alertDialog_loading = loading.show()
                // The field must point at the loading dialog before settle runs, because settle's
                // callbacks are what dismiss it and the user cannot cancel it.
                this.alertDialog = alertDialog_loading
                this.alertDialog.setCancelable(false)
                // The amount is read from the amount dialog's view after that dialog is dismissed,
                // which does not clear the EditText; the raw text is posted without being parsed.
                var amount = view.findViewById<EditText>(R.id.editTextTextPersonName10).text.toString()
                // Settle is sent at once, while Add waits 500 ms.
                settle(mid,cid,amount)
                }

                val btn_cancel = view.findViewById<Button>(R.id.button35)
                btn_cancel.setOnClickListener {
                    alertDialog.dismiss()
                }

        }

        btn_add.setOnClickListener {
                val view = LayoutInflater.from(context).inflate(R.layout.settle_dialog, null)

                val viewer = AlertDialog.Builder(context)
                        .setView(view)
                        .setTitle("Add")
                val alertDialog = viewer.show()
                val btn_settle_amount = view.findViewById<Button>(R.id.button34)
                btn_settle_amount.setOnClickListener {
                    alertDialog.dismiss()

                    val loading_dialog = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)

                    val loading = AlertDialog.Builder(context, R.style.CustomDialog)
                            .setView(loading_dialog)
                            .setTitle("Please wait")

                    val alertDialog_loading = loading.show()
                    // This is set before the delayed add call so the callbacks find the loading
                    // dialog.
                    this.alertDialog = alertDialog_loading
                    this.alertDialog.setCancelable(false)
                    var amount = view.findViewById<EditText>(R.id.editTextTextPersonName10).text.toString()
                    // send the entered amount after a short delay
                    val handler = Handler()
                    // Handler() uses the looper of the calling thread, here the main thread, so
                    // add runs on the UI thread 500 ms later.
                    handler.postDelayed({
                        add(mid,cid,amount)
                    }, 500)

                }

                val btn_cancel = view.findViewById<Button>(R.id.button35)
                btn_cancel.setOnClickListener {
                    alertDialog.dismiss()
                }

        }

        return listViewItem
    }

    /**
     * Posts a settle request as a form with mid, cid and amount; the reply must be JSON with a
     * boolean error field and a message string.
     */
    private fun settle(mid: String,cid: String,amount: String) {

        val stringRequest = object : StringRequest(Method.POST, URL_SETTLE_BUYER_SELLER,
                Response.Listener<String> { response ->

                    try {
                        val obj = JSONObject(response)

                        // Both branches show the server's message, close the loading dialog and
                        // recreate the activity, so a rejected settle differs from a successful
                        // one only in the message text.
                        if (!obj.getBoolean("error")) {
                            Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()
                            context.recreate()
                        } else {
                            Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()
                            context.recreate()
                        }
                    } catch (exception: JSONException) {
                        // A reply that is not JSON, or that lacks error or message, only closes
                        // the loading dialog: no toast is shown and the activity is not recreated.
                        exception.printStackTrace()
                        alertDialog.dismiss()
                    }
                },
                Response.ErrorListener { Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show()
                    // Any Volley failure, such as a timeout or an HTTP error status, is shown as
                    // "No internet connection" and leaves the activity as it is.
                    alertDialog.dismiss()})
        {
            // Volley calls getParams to build the URL-encoded POST body from these three fields.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["mid"] = mid
                params["cid"] = cid
                params["amount"] = amount

                return params
            }
        }
        // Because of the safe call, no request is sent when VolleySingleton.instance is null.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
    /**
     * Works the same as settle except for the endpoint: the same params, the same reply handling,
     * and the same dismissal and recreate.
     */
    private fun add(mid: String,cid: String,amount: String) {

    val stringRequest = object : StringRequest(Method.POST, URL_ADD_AMOUNT_BUYER_SELLER,
            Response.Listener<String> { response ->

                try {
                    val obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                        context.recreate()
                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                        context.recreate()
                    }
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener { Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()})
    {
        override fun getParams(): Map<String, String> {
            val params = HashMap<String, String>()
            params["mid"] = mid
            params["cid"] = cid
            params["amount"] = amount

            return params
        }
    }
    VolleySingleton.instance?.addToRequestQueue(stringRequest)
}
}
