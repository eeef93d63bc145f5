/*
 * Shows each pending request as a row with the other party's name and an accept button. Accepting
 * posts the request to the buyer-side endpoint through Volley. The click handler must assign the
 * shared alertDialog before acceptRequest runs, because every response path dismisses it. A
 * successful reply recreates the activity and toasts the server's message. An error flag, bad JSON
 * or network failure only closes the dialog, toasting a message where one is available.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONException
import org.json.JSONObject

class requestAdapterBuyer(private val context: Activity, internal var requestList: List<requestList>) : ArrayAdapter<requestList>(context, R.layout.request_container, requestList){
    lateinit var session : SessionManager
    lateinit var mid : String
    lateinit var alertDialog : AlertDialog
    private val classUrl = url()
    /**
     * Buyer-side accept endpoint on the shared root URL.
     */
    val URL_ACCEPT_REQUEST = classUrl.URL_ROOT+"acceptRequestBuyer"
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.layoutInflater
        // A new row is inflated on each call, and convertView is never reused.
        val view = layoutInflater.inflate(R.layout.request_container,null,true)
        session = SessionManager(context)
        // The session id is fetched again for every row and later sent as mid.
        mid = session.getId().toString()
        val seller = view.findViewById<TextView>(R.id.textView32)
        val accept = view.findViewById<Button>(R.id.button20)
        val request = requestList[position]
        seller.text = request.name
        accept.setOnClickListener {
            val dialogView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
            val builder = AlertDialog.Builder(context, R.style.CustomDialog)
                .setView(dialogView)
                .setTitle("Please wait")
            alertDialog = builder.show()
            // Blocks back and outside taps so the dialog stays up until a response arrives.
            alertDialog.setCancelable(false)
            val cid = request.id
            acceptRequest(mid,cid)
        }
        return view
    }

    private fun acceptRequest(mid: String, sid: String) {
        val stringRequest = object : StringRequest(Request.Method.POST, URL_ACCEPT_REQUEST,
            Response.Listener {
                try {
                    val jsonObject = JSONObject(it)
                    // getBoolean throws if error is absent or not boolean, sending control to the
                    // catch below.
                    if (!jsonObject.getBoolean("error")) {
                        alertDialog.dismiss()
                        context.recreate()
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            }, Response.ErrorListener {
                // Reached on Volley failures such as timeouts or error status codes.
                Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }){
            // The row id arrives as sid but is posted under the key cid, alongside mid from the
            // session.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String,String>()
                params["cid"] = sid
                params["mid"] = mid
                return params
            }
        }
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
