/*
 * Shows each itemList7 entry as a row with its item name, cost and number, and lets the user raise
 * or lower that number. A plus or minus tap opens a non-cancelable loading dialog, kept in the
 * shared alertDialog field. editItem then posts the session id, item id and new number to the
 * server through Volley. Its listeners dismiss that dialog; a reply that parses as JSON also
 * recreates the host activity, while network errors and unparseable replies only close the dialog.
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
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONException
import org.json.JSONObject

class itemAdapter6(private val context: Activity, internal var itemList7: List<itemList7>) : ArrayAdapter<itemList7>(context, R.layout.item_container4, itemList7) {

    /**
     * Set from the session on every getView call before any listener is attached, so it is
     * initialised before a click handler can read it.
     */
    lateinit var mid:String
    private val classUrl=url()
    /**
     * Endpoint that editItem posts every quantity change to, for both the plus and the minus
     * button.
     */
    val URL_CANCEL_ITEM=classUrl.URL_ROOT+"editItemOfflineOrder"
    val URL_ADD_ITEM_OFFLINE_ORDER=classUrl.URL_ROOT+"addItemOfflineOrder"

    /**
     * Shared between the click handlers and editItem's listeners: each tap stores its new dialog
     * here, and the callbacks dismiss whatever dialog the field holds when they run.
     */
    lateinit var alertDialog: AlertDialog
    lateinit var session:SessionManager

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater=context.layoutInflater
        // A fresh row view is inflated on every call; convertView is never reused.
        val listViewItem=layoutInflater.inflate(R.layout.item_container4,null,true)
        session= SessionManager(context)
        mid=session.getId().toString()
        val title=listViewItem.findViewById<TextView>(R.id.textViewItem3)
        val amount=listViewItem.findViewById<TextView>(R.id.textViewPrice7)
        val btnQuantity=listViewItem.findViewById<Button>(R.id.button)
        val btnPlusQuantity=listViewItem.findViewById<Button>(R.id.button11)
        val btnMinusQuantity=listViewItem.findViewById<Button>(R.id.button73)
        val item=itemList7[position]
        title.text=item.item
        amount.text="Amount: "+item.cost
        // number is shown as text here and parsed with toInt in both click handlers, so it must
        // hold an integer string or toInt throws NumberFormatException.
        btnQuantity.text=item.number

        btnPlusQuantity.setOnClickListener {
            val v=LayoutInflater.from(context).inflate(R.layout.loading_dialog,null)
            alertDialog=androidx.appcompat.app.AlertDialog.Builder(context,R.style.CustomDialog)
                .setView(v)
                .setTitle("Please wait")
                .show()
            alertDialog.setCancelable(false)

            val id=item.id
            // Example: number "3" gives "4"; the request is posted 500 ms later through a Handler
            // on the main thread, while the dialog is already showing.
            val newNumber=item.number.toInt()+1
            Handler().postDelayed({
                editItem(mid,id,newNumber.toString())
            },500)

        }

        btnMinusQuantity.setOnClickListener {
            val v=LayoutInflater.from(context).inflate(R.layout.loading_dialog,null)
            alertDialog=androidx.appcompat.app.AlertDialog.Builder(context)
                .setView(v)
                .setTitle("Please wait")
                .show()
            alertDialog.setCancelable(false)

            // Unlike plus, minus sends at once with no delay: number "3" is sent as "2".
            editItem(mid,item.id,(item.number.toInt()-1).toString())
        }

        return listViewItem
    }

    /**
     * Volley delivers both listeners on the main thread, which is why they can touch the dialog,
     * the Toast and the activity directly.
     */
    private fun editItem(mid:String,ItemId:String,number:String){
        val stringRequest=object : StringRequest(Request.Method.POST, URL_CANCEL_ITEM, Response.Listener { response ->
            try {
                val obj = JSONObject(response)

                // Either value of the error flag shows the server's message and recreates the
                // activity; only the order of dismiss and Toast differs.
                if(!obj.getBoolean("error")){
                    alertDialog.dismiss()
                    context.recreate()
                    Toast.makeText(context,obj.getString("message"),Toast.LENGTH_LONG).show()
                }
                else{
                    Toast.makeText(context,obj.getString("message"),Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                    context.recreate()
                }

            }
            catch (e: JSONException) {
                // Reached when the reply is not JSON or lacks the error or message key: the dialog
                // closes but the activity is not recreated.
                e.printStackTrace()
                alertDialog.dismiss()
            }
        },
            Response.ErrorListener { volleyError ->
                Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show()
                // Every Volley failure, whatever its cause, shows the same fixed text before the
                // dialog closes.
                alertDialog.dismiss()
            }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // The keys mid, id and number form the POST form body, taken from the arguments
                // this anonymous request captured.
                val params = HashMap<String, String>()
                params["mid"]=mid
                params["id"]=ItemId
                params["number"]=number
                return params
            }
        }
        // Queued on the shared VolleySingleton queue; the call returns at once and the listeners
        // fire later.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
