/*
 * Lists inventory rows of itemList1 with id, name, location, cost price, selling price and
 * availability, and lets the user edit an item's availability and rack placement. Tapping a row
 * opens an edit dialog. Its confirm button closes that dialog, shows a loading dialog that cannot
 * be cancelled, stores it in the shared alertDialog field and reads the three input fields. After
 * a short delay, editItem posts those values, together with the session's id and menu values, to
 * the editItemInventory endpoint. The Volley callbacks dismiss the loading dialog and, when the
 * reply parses, recreate the activity so the list reloads.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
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
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONException
import org.json.JSONObject

class itemAdapter1(internal val context: Activity, internal var itemList1: List<itemList1>) :
    ArrayAdapter<itemList1>(context, R.layout.item1_container, itemList1) {
   private val classUrl=url()

    val URL_EDIT_ITEM = "${classUrl.URL_ROOT}editItemInventory"
    lateinit var session: SessionManager
    /**
     * Holds only the latest loading dialog; the request callbacks dismiss whatever this field
     * refers to when they run.
     */
    lateinit var alertDialog: AlertDialog

    /**
     * Inflates a new row on every call, ignoring convertView, and creates a new SessionManager for
     * each row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.item1_container, null, true)

        val textItem = listViewItem.findViewById<TextView>(R.id.textView113)
        val textItem1 = listViewItem.findViewById<TextView>(R.id.textViewItem3)
        val textLoc = listViewItem.findViewById<TextView>(R.id.textView105)
        val textCP = listViewItem.findViewById<TextView>(R.id.textView106)
        val textSP = listViewItem.findViewById<TextView>(R.id.textViewAvail7)
        val textAvail = listViewItem.findViewById<TextView>(R.id.textViewPrice7)
        session = SessionManager(context)
        // Kotlin's toString on a null value gives the text "null", so that text is what gets sent
        // if the session holds nothing. Both values are captured by the click closures when the
        // row is bound.
        val mid = session.getId().toString()
        val cat = session.getMenu().toString()

        val list = itemList1[position]
        textItem.text = list.id
        textItem1.text = list.item
        textLoc.text = list.location
        textCP.text = "Cost Price: ${list.costPrice}"
        textSP.text = "Selling Price: ${list.sellingPrice}"
        textAvail.text = "Available: ${list.avail}"
        // The whole row is the touch target, so tapping anywhere on it opens the edit dialog for
        // that row.
        listViewItem.setOnClickListener {
            val builder = AlertDialog.Builder(context)
            val view = LayoutInflater.from(context).inflate(R.layout.edit_item_dialog, null)
            builder.setView(view)
            builder.setTitle("Edit Availability")
            // The edit dialog is kept in a local value, so each row's buttons close their own
            // dialog.
            val alert = builder.show()
            val item: TextView = view.findViewById(R.id.textView61)
            item.text = list.item
            val c: Button = view.findViewById(R.id.button31)
            c.setOnClickListener {
                alert.dismiss()
                val alertDialogBuilder = AlertDialog.Builder(context, R.style.CustomDialog)
                val loadingView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
                alertDialogBuilder.setView(loadingView)
                alertDialogBuilder.setTitle("Please wait")
                // Overwrites the shared field, so a response from an earlier request would dismiss
                // this newer dialog instead.
                alertDialog = alertDialogBuilder.show()
                alertDialog.setCancelable(false)
                // the input fields live in the edit dialog, not in the loading dialog
                val a: EditText = view.findViewById(R.id.editTextTextPersonName7)
                val b: EditText = view.findViewById(R.id.editTextTextPersonName4)
                // This c hides the confirm button c inside this lambda; from here on, c means the
                // third text field.
                val c: EditText = view.findViewById(R.id.editTextTextPersonName)
                // The inputs are read when the user confirms, not when the delayed call runs.
                // Empty fields are sent as empty strings.
                val avail = a.text.toString()
                // iid!! is evaluated inside the delayed callback, so a row with a null id throws
                // there, after the loading dialog is already showing.
                val iid = list.id
                val rack = b.text.toString()
                val subRack = c.text.toString()
                // The 500 ms delay lets the loading dialog appear before the request.
                Handler().postDelayed({ editItem(mid, cat, iid!!, avail, rack, subRack) }, 500)
            }
            // The cancel button only closes the edit dialog and sends no request.
            val d: Button = view.findViewById(R.id.button32)
            d.setOnClickListener {
                alert.dismiss()
            }
        }
        return listViewItem
    }

    /**
     * Posts the six arguments as form fields and expects a JSON reply with a boolean "error" and a
     * string "message".
     */
    private fun editItem(mid: String, cat: String, iid: String, avail: String, rack: String, subRack: String) {
        //url
        val url = URL_EDIT_ITEM
        //creating a string request
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, url, Response.Listener<String> { response ->
                try {
                    val jsonObject =
                        JSONObject(response)
                    // A missing or non-boolean "error" throws JSONException and is handled by the
                    // catch below.
                    val error = jsonObject.getBoolean("error")
                    // Success and server error are treated the same way: show the message, dismiss
                    // the dialog, recreate the activity.
                    if (!error) {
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
                    // An unparsable reply closes the dialog without recreating the activity, so
                    // stale values remain on screen.
                    e.printStackTrace()
                    alertDialog.dismiss()

                }
            }, Response.ErrorListener {
                // Any Volley error, including an HTTP error status, shows this same message.
                Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()

            }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    // The keys in this map become the POST form field names, so they must match
                    // the names the endpoint reads.
                    val params = HashMap<String, String>()
                    params["mid"] = mid
                    params["cat"] = cat
                    params["iid"] = iid
                    params["avail"] = avail
                    params["rack"] = rack
                    params["subRack"] = subRack
                    return params
                }
            }
        //adding the requests to the queue
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
