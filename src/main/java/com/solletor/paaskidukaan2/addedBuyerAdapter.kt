/*
 * Builds one list row per added user, showing its name with two actions. Tapping the row saves the
 * user's id as sid in SessionManager and shows a loading dialog. After 500 ms it posts the
 * logged-in id and that sid to checkCid through VolleySingleton; success opens
 * MapsActivityBuyerLocation, and a failure shows a toast. The row's button saves the same sid and
 * opens MainActivityShowBalanceSeller. The alertDialog field links the tap to the response
 * callbacks, which dismiss it.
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
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat.startActivity

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

class addedBuyerAdapter (private val context: Activity, internal var addedUserList: List<addedUserList>) : ArrayAdapter<addedUserList>(context, R.layout.added_seller_container,addedUserList){
    lateinit var session: SessionManager
    /**
     * Assigned in the row click listener before checkCid is scheduled, so the callbacks never read
     * it uninitialized.
     */
    lateinit var alertDialog : AlertDialog
    private val classUrl = url()
    val URL_CHECK_CID = classUrl.URL_ROOT + "checkCid"

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater= context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.added_seller_container,null,true)
        session = SessionManager(context)

        val textViewName=listViewItem.findViewById<TextView>(R.id.textView30)
        val buttonlocation=listViewItem.findViewById<Button>(R.id.button19)

        val addedBuyer=addedUserList[position]
        textViewName.text=addedBuyer.addedUser

        listViewItem.setOnClickListener {

            // The id is written to preferences before the server check, so it stays stored even
            // when the check fails.
            val sid=addedBuyer.id
            session.putSid(sid)

            // getId() returns null when no login id is stored, and toString() then sends the
            // literal text "null" as mid.
            val mid = session.getId().toString()
            val dialogView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
            alertDialog = AlertDialog.Builder(context, R.style.CustomDialog).setView(dialogView).setTitle("Please wait").show()
            // Because the dialog can't be cancelled, it closes only through one of checkCid's
            // dismiss calls.
            alertDialog.setCancelable(false)
            Handler().postDelayed({
                checkCid(mid,sid)
            }, 500)
        }
        buttonlocation.setOnClickListener {
            val sid=addedBuyer.id
            session.putSid(sid)
            val i= Intent(context,MainActivityShowBalanceSeller::class.java)
            startActivity(context,i,null)
        }
        return listViewItem
    }

    /**
     * Sends mid and cid as POST form fields. The JSON reply must hold a boolean "error": false
     * opens the map screen, while true shows the reply's "message".
     */
    private fun checkCid(mid:String, cid:String){
        val stringRequest = object : StringRequest(
                Request.Method.POST, URL_CHECK_CID,
                Response.Listener { response ->

                    try {
                        // converting response to json object
                        val obj = JSONObject(response)

                        // if no error in response
                        if (!obj.getBoolean("error")) {
                            alertDialog.dismiss()
                            val i= Intent(context,MapsActivityBuyerLocation::class.java)
                            startActivity(context,i,null)
                        } else {
                            Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()
                        }
                    } catch (e: JSONException) {
                        // Reached when the reply isn't JSON or has no "error" key; the dialog
                        // closes and no toast is shown.
                        e.printStackTrace()
                        alertDialog.dismiss()
                    }
                },
                Response.ErrorListener { volleyError ->
                    Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("mid", mid)
                params.put("cid", cid)
                return params
            }
        }
        // When instance is null, nothing is sent and the dialog stays open.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
