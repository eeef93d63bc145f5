/*
 * Builds one list row per seller, showing its name and a button labelled with the request status.
 * Tapping the button opens a loading dialog and posts the session id and the row's sid. The
 * loading dialog is kept in a shared field. sendRequest sends the post through the Volley queue.
 * Its handlers toast the server's message and close the dialog, and on success they recreate the
 * hosting activity.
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

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

class sellerAdapter1(val context: Activity, internal var sellerList1: List<sellerList1>) : ArrayAdapter<sellerList1>(context,R.layout.seller_container1,sellerList1){
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.layoutInflater
        val rowView=layoutInflater.inflate(R.layout.seller_container1,null,true)
        // The session and mid are re-read each time a row is drawn; mid is the session id
        // converted to text.
        session=SessionManager(context)
        mid=session.getId().toString()
        val btnRequestStatus=rowView.findViewById<Button>(R.id.button21)
        val sellerName=rowView.findViewById<TextView>(R.id.textView39)
        val route=sellerList1[position]
        btnRequestStatus.text=route.requestStatus
        sellerName.text=route.seller
        btnRequestStatus.setOnClickListener{
            val inflater=LayoutInflater.from(context)
            val view=inflater.inflate(R.layout.loading_dialog,null)
            val builder=AlertDialog.Builder(context,R.style.CustomDialog)
            alertDialog =builder.setView(view).setTitle("Please wait").show()
            // Because the dialog can't be cancelled, only sendRequest's handlers close it.
            alertDialog!!.setCancelable(false)
            sendRequest(mid,route.sid)
        }
        return rowView
    }

    private val classUrl=url()
    val URL_SEND_REQUEST=classUrl.URL_ROOT+ "sendRequestBuyer"
    private fun sendRequest(mid:String,sid:String) {
        val stringRequest=object : StringRequest(Method.POST,URL_SEND_REQUEST, Response.Listener {

            try {
                val obj=JSONObject(it)
                // The reply is expected to be JSON with a boolean error flag and a message; a
                // false flag counts as success.
                if (!obj.getBoolean("error")) {
                    val message=obj.getString("message")
                    alertDialog!!.dismiss()
                    // The dialog is dismissed before recreate, so it isn't left attached to the
                    // activity being torn down.
                    context.recreate()
                    Toast.makeText(context,message, Toast.LENGTH_LONG).show()
                }else{
                    val message=obj.getString("message")
                    Toast.makeText(context,message, Toast.LENGTH_LONG).show()
                    alertDialog!!.dismiss()
                }
            } catch (e : JSONException) {
                // If the reply can't be parsed, the stack trace is logged and the dialog closed,
                // with no toast.
                e.printStackTrace()
                alertDialog!!.dismiss()
            }

        }, Response.ErrorListener {
            // Network or server failures toast Volley's error text and close the dialog.
            Toast.makeText(context,it.message, Toast.LENGTH_LONG).show()
                alertDialog!!.dismiss()
        } ){
                override fun getParams(): MutableMap<String, String> {
                // These are sent as form fields: sid from the tapped row and mid from the session.
                val params = HashMap<String, String>()
                    params["sid"]=sid
                    params["mid"]=mid
                return params
            }
        }
            // With no VolleySingleton instance, the request is never queued and the dialog stays
            // open.
            VolleySingleton.instance?.addToRequestQueue(stringRequest)
        
    }

    lateinit var alertDialog: AlertDialog
    lateinit var mid:String
    lateinit var session:SessionManager
}
