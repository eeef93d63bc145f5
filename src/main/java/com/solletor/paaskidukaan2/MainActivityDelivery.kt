/*
 * Lets a logged-in user confirm an order delivery by entering an order number and a code. A button
 * tap shows a wait dialog that cannot be cancelled. orderDeliver then posts both fields with the
 * session id through DeliveryOrderRequest on the shared Volley queue. On success the returned cid
 * and amount are saved in the session and the buyer-location map opens. Server errors, unreadable
 * replies and network failures each show a toast and close the dialog.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONException
import org.json.JSONObject

class MainActivityDelivery : AppCompatActivity() {

    lateinit var session: SessionManager
    private val classUrl: url = url()
    val URL_DELIVERY_ORDER = classUrl.URL_ROOT + "orderDeliver"

    lateinit var deliver: Button
    lateinit var orderNo: EditText
    /**
     * Read once in onCreate, so every request sends the id the session held when this screen
     * opened.
     */
    lateinit var mid: String
    lateinit var code: EditText
    /**
     * Set on each tap before the request is sent, because both the response listener and
     * DeliveryErrorListener dismiss it.
     */
    lateinit var alertDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_delivery)

        session = SessionManager(applicationContext)
        mid = session.getId().toString()
        code = findViewById(R.id.editTextTextPersonName18)
        orderNo = findViewById(R.id.editTextTextPersonName19)
        deliver = findViewById(R.id.btnSignup660)
        deliver.setOnClickListener {
            val dialogView =
                LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
            val alertDialogBuilder = AlertDialog.Builder(this)
                .setView(dialogView)
                .setTitle("Please wait")
            alertDialog = alertDialogBuilder.show()
            // Because it cannot be cancelled, the dialog stays up until one of the request
            // callbacks dismisses it.
            alertDialog.setCancelable(false)
            // The field texts are read at tap time and passed as they are, with no trimming or
            // empty check, so the server alone decides whether they are valid.
            orderDeliver(orderNo.text.toString() , code.text.toString())
        }

    }

    private fun orderDeliver(orderNo : String , code : String) {
        val stringRequest: StringRequest = DeliveryOrderRequest(
            mid,
            orderNo,
            code,
            URL_DELIVERY_ORDER,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    // The reply must be a JSON object with a boolean error flag; if the flag is
                    // missing, a JSONException is thrown and handled by the catch below.
                    if (!obj.getBoolean("error")) {
                        val cid = obj.getString("cid")
                        session.putSid(cid)
                        // The amount is stored with a prefix, so an amount of 250 is saved as the
                        // text Amount: 250.
                        session.putAmount("Amount: " + obj.getString("amount") )
                        val intent =
                            Intent(application, MapsActivityBuyerLocation::class.java)
                        startActivity(intent)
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
                    // Catches replies that are not JSON and replies missing cid, amount or
                    // message; the dialog is still dismissed so the screen does not stay blocked.
                    e.printStackTrace()
                    Toast.makeText(
                        applicationContext,
                        "aaaa",
                        Toast.LENGTH_LONG
                    ).show()
                    alertDialog.dismiss()
                }
            },
            DeliveryErrorListener(this)
        )
        // Volley delivers the listener callbacks on the main thread, which is why they can show
        // toasts and dismiss the dialog directly.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

}
