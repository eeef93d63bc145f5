/*
 * Lists saved addresses, one row per addressList entry, each with a delete button. A press shows a
 * loading dialog that cannot be cancelled, waits 500 ms, then queues an addressDeleteRequest
 * carrying the user id and address id on the Volley singleton. The response handler, or
 * addressDeleteErrorListener on a network error, dismisses that dialog, and a successful delete
 * recreates the activity so the list is rebuilt. The alertDialog field is shared between this
 * adapter and the error listener, so it has to be assigned before the request is sent.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject

class addressAdapter : ArrayAdapter<addressList> {

    internal val context: Activity
    internal var addressList: List<addressList>

    lateinit var alertDialog: AlertDialog
    lateinit var session: SessionManager

    private val classUrl = url()
    /**
     * The delete endpoint is url().URL_ROOT with "deleteAddressBuyer" appended.
     */
    val URL_DELETE_ADDRESS_BUYER = classUrl.URL_ROOT+"deleteAddressBuyer"

    constructor(context: Activity, addressList: List<addressList>):super(context, R.layout.address_container,addressList){
        this.context = context
        this.addressList = addressList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.address_container, null, true)
        val textView28 = listViewItem.findViewById<TextView>(R.id.textView28)
        val button = listViewItem.findViewById<Button>(R.id.button18)

        session = SessionManager(context)
        // The user id is read when the row is built and is captured by that row's click handler.
        val mid = (session.getId()).toString()

        val list = addressList[position]
        textView28.text = list.address

        button.setOnClickListener {
            var id: String = list.id

            val view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
            alertDialog = AlertDialog.Builder(context,R.style.CustomDialog)
                .setView(view)
                .setTitle("Please wait").show()
            alertDialog.setCancelable(false)

            // The 500 ms delay lets the loading dialog appear before deleteAddress is called.
            Handler().postDelayed({
                deleteAddress(mid,id)
            },500)
        }
        return listViewItem
    }

    //////////////////////////-------Delete Address-----/////////////
    private fun deleteAddress(mid:String,id:String) {
        val stringRequest = addressDeleteRequest(mid,id, URL_DELETE_ADDRESS_BUYER, Response.Listener<String> { response ->
            try {
                val obj = JSONObject(response)
                // The reply is JSON with a boolean "error" flag and a "message"; the message is
                // shown as a toast in both branches.
                if (!obj.getBoolean("error")) {
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                    // Recreating the activity reloads the list without the deleted row.
                    context.recreate()
                } else {
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                alertDialog.dismiss()
            }
        }, addressDeleteErrorListener(this))
        // If VolleySingleton.instance is null, the safe call skips queueing the request.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
