/*
 * Shows one row per order with the customer name, payment and total cost, and holds a POST call
 * that cancels an order on the server. getView inflates order_container for each row and fills
 * three TextViews from the orderList entry. On click it saves the order number in SessionManager,
 * and MainActivityCompleteOrderSeller opens only if that save returns true. orderCancel sends mid,
 * orderNo and tCost to URL_CANCEL_ORDER through the shared Volley queue and shows the server's
 * message in a Toast. Every outcome path dismisses alertDialog, so that lateinit field must be
 * assigned before a response arrives.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

class orderAdapter(private val context: Activity, orderList: List<orderList>) : ArrayAdapter<orderList>(context, R.layout.order_container, orderList) {

    internal var orderList: List<orderList> = orderList
    lateinit var alertDialog: AlertDialog
    lateinit var session: SessionManager
    private val classUrl = url()
    /**
     * Built once per adapter from url().URL_ROOT with "cancelOrder" appended directly, so the root
     * supplies any separator the path needs.
     */
    val URL_CANCEL_ORDER = classUrl.URL_ROOT + "cancelOrder"

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater = context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.order_container, null, true)

        val cName = listViewItem.findViewById<TextView>(R.id.textViewCName)
        val items = listViewItem.findViewById<TextView>(R.id.textViewNoItems)
        val tCost = listViewItem.findViewById<TextView>(R.id.textViewCost)
        session = SessionManager(context)
        val id = session.getId()
        val mId = id.toString()

        val item = orderList[position]
        cName.text=item.cName
        items.text= "Payment: " + item.payment
        tCost.text="Amount: " + item.tCost
        val amount = item.tCost
        listViewItem.setOnClickListener {

            val orderNo = item.orderNo

            // Navigation depends only on createOrderSesion's result, so if the save fails the user
            // stays on this list.
            if (session.createOrderSesion(orderNo)){
                val intent = Intent(context,MainActivityCompleteOrderSeller::class.java)
                ContextCompat.startActivity(context, intent, null)
            }
        }
        return listViewItem
    }

    private fun orderCancel(orderNo: String, mid: String, tCost: String) {


        val stringRequest: StringRequest = object:
            StringRequest(Request.Method.POST, URL_CANCEL_ORDER, Response.Listener { response ->
                try {

                    // Expects a JSON object with a boolean "error" and a string "message"; a
                    // non-JSON body or a missing key throws JSONException, which is caught below.
                    val obj = JSONObject(response)

                    if (!obj.getBoolean("error")) {
                        alertDialog.dismiss()

                        // On success the activity is recreated so the list is rebuilt, and the
                        // Toast is then shown with the same context.
                        context.recreate()

                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()

                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()

                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            }, Response.ErrorListener { volleyError ->
                Toast.makeText(context, volleyError.message, Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {
            // Volley reads these values when building the POST body, so the three fields go out as
            // form parameters.
            override fun getParams(): Map<String, String> {

                val params: MutableMap<String, String> = HashMap()
                params["mid"] = mid
                params["orderNo"] = orderNo
                params["tCost"] = tCost
                return params
            }
        }

        // If the instance is null the request is silently not sent.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
