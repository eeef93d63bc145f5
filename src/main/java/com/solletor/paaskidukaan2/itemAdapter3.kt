/*
 * Binds each itemList3 entry to a row showing its name, its price and an add button, and sends an
 * add-to-cart request to the server. Tapping the button opens a confirm dialog with an inventory
 * field. Yes shows a non-cancellable loading dialog and, after 500 ms, calls addItemInventory,
 * which posts the row's item with the session ids through Volley. The shared fields mid, cat, sid
 * and alertDialog are set in getView and the Yes handler before the request callbacks read them.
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

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONException
import org.json.JSONObject

class itemAdapter3(private val context: Activity, internal var itemList3: List<itemList3>) : ArrayAdapter<itemList3>(context, R.layout.item2_container, itemList3 ) {
    private val classUrl= url()
    /**
     * Built once per adapter by appending the endpoint name to the root URL from url().
     */
    val URL_ADD_ITEM_CART = classUrl.URL_ROOT + "addItemCart"
    lateinit var session: SessionManager
    lateinit var mid: String
    lateinit var cat: String
    lateinit var sid: String
    /**
     * Holds the most recent loading dialog, which every request callback dismisses.
     */
    lateinit var alertDialog: AlertDialog
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        // A new row is inflated on every call and the recycled view is ignored.
        val view1  = inflater.inflate(R.layout.item2_container, null, true)
        // The session values are reread for every row, but they live in shared fields, so a
        // request sends the values from the last row bound.
        session = SessionManager(context)
        mid= session.getId().toString()
        cat= session.getMenu().toString()
        sid= session.getSid().toString()
        val textViewItem = view1.findViewById<TextView>(R.id.textViewPrice1)
        val textViewPrice = view1.findViewById<TextView>(R.id.textViewItem1)
        val button = view1.findViewById<Button>(R.id.button9)
        val list = itemList3[position]
        textViewItem.text= list.item
        textViewPrice.text = "Price: "+list.price
        button.setOnClickListener {
            val inflater = LayoutInflater.from(context)
            val view3 = inflater.inflate(R.layout.add_item_dialog1, null)
            val alertDialog3 = AlertDialog.Builder(context).setView(view3).setTitle("Add item").show()
            val textViewName = view3.findViewById<TextView>(R.id.textView61)
            val buttonYes = view3.findViewById<Button>(R.id.button31)
            val buttonNo = view3.findViewById<Button>(R.id.button32)
            textViewName.text = list.item
            buttonYes.setOnClickListener {
                val inflater2=LayoutInflater.from(context)
                val dialogView = inflater2.inflate(R.layout.loading_dialog, null)

                // Assigned before the delayed request is posted, so the callbacks in
                // addItemInventory always find a shown dialog.
                alertDialog = AlertDialog.Builder(context, R.style.CustomDialog).setView(dialogView).setTitle("Please wait").show()
                alertDialog.setCancelable(false)
                // Read when Yes is tapped, so an empty field is sent as an empty "avail" value.
                val inventory = view3.findViewById<EditText>(R.id.editTextTextPersonName7).text.toString()
                val item = list.item
                val price = list.price
                val id = list.id

                // The 500 ms delay lets the loading dialog appear before the request is queued.
                Handler().postDelayed(
                    {
                        addItemInventory( mid,
                            cat,
                            id,
                            item,
                            price,
                            inventory)
                    },
                    500 // value in milliseconds
                )
            }
            buttonNo.setOnClickListener {
                alertDialog3.dismiss()
            }

        }
        return view1
    }
    private fun addItemInventory(mid: String, cat: String, id:String, item: String, price: String, inventory: String) {
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, URL_ADD_ITEM_CART,
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    // Both outcomes dismiss the dialog, toast the server message and recreate the
                    // activity, which reloads the list; only the order of steps differs.
                    if (!obj.getBoolean("error")) {
                        alertDialog.dismiss()
                        context.recreate()
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                        context.recreate()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            Response.ErrorListener {
                // Any Volley error, including server errors, is reported as a lost connection.
                Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // sid comes from the adapter field as it stands when Volley builds the body, not
                // from a method argument.
                params["sid"] = sid
                params["mid"] = mid
                params["cat"] = cat
                params["item"] = item
                params["avail"] = inventory
                params["id"] = id
                params["mrp"] = price
                return params
            }
        }
        // With the safe call, nothing is queued when the singleton is null.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
