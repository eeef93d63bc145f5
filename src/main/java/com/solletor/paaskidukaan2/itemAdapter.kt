/*
 * Shows each itemList5 row as an item name with its number and price, and lets the user cancel
 * that item with a floating button. A tap shows a loading dialog that cannot be cancelled and
 * stores it in the shared alertDialog field. After a short delay, cancelItem posts the order
 * number and the item name to the cancelItem endpoint. The Volley callbacks dismiss that dialog
 * and, when the reply parses, recreate the activity so the list is rebuilt.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONException
import org.json.JSONObject

class itemAdapter(internal val context: Activity, internal var itemList5: List<itemList5>) :
    ArrayAdapter<itemList5>(context, R.layout.item_container, itemList5) {
    private val classUrl=url()

    val URL_CANCEL_ITEM = "${classUrl.URL_ROOT}cancelItem"
    lateinit var session: SessionManager
    /**
     * Each getView call overwrites this with the session's order number. The delayed click
     * callback reads the field only when it runs.
     */
    lateinit var orderNo: String
    /**
     * Holds only the most recently shown loading dialog, and each request callback dismisses
     * whatever this field points to at that moment.
     */
    lateinit var alertDialog: AlertDialog

    /**
     * Inflates a new row on every call rather than reusing convertView, then binds the row at
     * position. For example, item "Rice" with number 2 and cost 40 shows "Rice: 2" and "Price:
     * 40".
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.item_container, null, true)
        session = SessionManager(context)
        orderNo = session.getOrderNo().toString()
        val textItem = listViewItem.findViewById<TextView>(R.id.textView3)
        val textPrice = listViewItem.findViewById<TextView>(R.id.textView9)
        val textBtn = listViewItem.findViewById<FloatingActionButton>(R.id.floatingActionButton)
        val list = itemList5[position]
        textItem.text = "${list.item}: ${list.number}"
        textPrice.text = "Price: ${list.cost}"
        textBtn.setOnClickListener {
            val alertDialogBuilder = AlertDialog.Builder(context, R.style.CustomDialog)
            val view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
            alertDialogBuilder.setView(view)
            alertDialogBuilder.setTitle("Please wait")
            alertDialog = alertDialogBuilder.show()
            // Stops the user from closing the dialog while the request is pending, so only the
            // callbacks close it.
            alertDialog.setCancelable(false)
            val item = list.item
            // The 500 ms delay lets the loading dialog show first.
            Handler().postDelayed({ cancelItem(orderNo, item!!) }, 500)
        }
        return listViewItem
    }

    /**
     * Sends one form-encoded POST and expects a JSON reply with a boolean "error" and a string
     * "message".
     */
    private fun cancelItem(orderNo: String, item: String) {
        //url
        val url = URL_CANCEL_ITEM
        //creating a string request
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, url, Response.Listener<String> { response ->
                try {
                    val jsonObject =
                        JSONObject(response)
                    // Throws JSONException if "error" is missing or is not a boolean, and that
                    // exception is handled by the catch below.
                    val code = jsonObject.getBoolean("error")
                    // Both branches do the same thing: show the server's message, close the dialog
                    // and recreate the activity.
                    if (!code) {
                        //if there is a success
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                        context.recreate()
                    } else {
                        //if the server reports an error
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                        context.recreate()
                    }
                } catch (e: JSONException) {
                    // When the reply is not valid JSON, only the dialog is closed and the activity
                    // is not recreated, so the list stays as it was.
                    e.printStackTrace()
                    alertDialog.dismiss()

                }
            }, Response.ErrorListener {
                // Runs for every Volley failure, including timeouts and HTTP error statuses, and
                // always shows this same text.
                Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()

            }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["orderNo"] = orderNo
                    params["item"] = item
                    return params
                }
            }
        //adding the requests to the queue
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
