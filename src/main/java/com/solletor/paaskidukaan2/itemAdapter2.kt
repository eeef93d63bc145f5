/*
 * Shows each item's name and price in a list row, and lets the user add that item to inventory
 * through an edit dialog. Clicking the row's button opens a form prefilled with the item name and
 * price. Its add button shows a non-cancelable loading dialog, then after 500 ms calls
 * addItemInventory, which POSTs the form fields plus the session id and menu with Volley. The
 * alertDialog field links the two steps: the click handler sets it, and the response callbacks
 * dismiss it. mid and cat are refreshed from the session each time a row is bound.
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

class itemAdapter2(private val context: Activity, internal var itemList2: List<itemList2>) : ArrayAdapter<itemList2>(context, R.layout.item2_container, itemList2 ) {

    private val classUrl = url()
    /**
     * Built once per adapter from the root URL in url(), so every request goes to the same
     * endpoint.
     */
    val URL_ADD_ITEM_INVENTORY =classUrl.URL_ROOT+ "addItemInventory"

    lateinit var session: SessionManager
    lateinit var mid:String
    lateinit var cat:String

    /**
     * Must be assigned by the add-button click before addItemInventory runs, because every
     * response callback dismisses it.
     */
    lateinit var alertDialog: AlertDialog

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater = context.layoutInflater
        val view = layoutInflater.inflate(R.layout.item2_container, null, true)

        // Re-read on every row bind; the delayed send reads these fields when it runs, not when
        // the click happened.
        session = SessionManager(context)
        mid=session.getId().toString()
        cat=session.getMenu().toString()


        val textViewPrice = view.findViewById<TextView>(R.id.textViewPrice1)
        val textViewItem = view.findViewById<TextView>(R.id.textViewItem1)
        val buttonEdit = view.findViewById<Button>(R.id.button9)

        // position indexes the list passed to the constructor, which is the same list handed to
        // ArrayAdapter.
        val myItemList2 = itemList2[position]
        textViewPrice.text = myItemList2.item
        textViewItem.text="Price(MRP): " + myItemList2.price


        buttonEdit.setOnClickListener {
            val catDialogBox = LayoutInflater.from(context).inflate(R.layout.add_item_dialog4, null)

            val mBuilder = AlertDialog.Builder(context)
                    .setView(catDialogBox)
                    .setTitle("Add item")
            val addItemDialog = mBuilder.show()


            val textViewItemName = catDialogBox.findViewById<TextView>(R.id.textView61)
            val  textViewRack= catDialogBox.findViewById<EditText>(R.id.editTextTextPersonName7)
            val  textViewSubRack= catDialogBox.findViewById<TextView>(R.id.editTextTextPersonName17)
            val  textViewSP= catDialogBox.findViewById<EditText>(R.id.editTextTextPersonName227)

            textViewItemName.text = myItemList2.item
            // Only the selling price is prefilled; cost price and quantity start empty and are
            // read when add is pressed.
            textViewSP.setText(myItemList2.price)



            val buttonAddItem = catDialogBox.findViewById<Button>(R.id.button31)

            buttonAddItem.setOnClickListener(View.OnClickListener {

                val loadingView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)

                val mBuilder1 = AlertDialog.Builder(context, R.style.CustomDialog)
                        .setView(loadingView)
                        .setTitle("Please wait")
                alertDialog = mBuilder1.show()
                alertDialog.setCancelable(false)

                // These two fields are looked up only on click, since they are not needed to fill
                // in the form.
                val  textViewCP= catDialogBox.findViewById<EditText>(R.id.editTextTextPersonName117)
                val textViewQuantity = catDialogBox.findViewById<EditText>(R.id.editTextTextPersonName337)

                val barcodeNumber = myItemList2.barcode
                // Text is copied into locals before the delay, so edits made during the 500 ms
                // wait are not sent.
                val quantity = textViewQuantity.text.toString()
                val  rack= textViewRack.text.toString()
                val  subRack= textViewSubRack.text.toString()
                val  costPrice= textViewCP.text.toString()
                val  sellingPrice= textViewSP.text.toString()

                // Short delay so the loading dialog is shown before the request starts
                val handler = Handler()
                // The request is queued 500 ms later on the thread that created this Handler.
                handler.postDelayed({

                    addItemInventory(mid,cat,myItemList2.item,barcodeNumber,quantity,rack,subRack,costPrice,sellingPrice)

                }, 500)

            })


            val buttonCancel = catDialogBox.findViewById<Button>(R.id.button32)

            buttonCancel.setOnClickListener {
                addItemDialog.dismiss()
            }

        }


        return view
    }

    private fun addItemInventory(mid:String,cat:String,item:String,barcodeNumber:String,quantity:String,  rack:String,subRack:String,costPrice:String,sellingPrice:String) {

        val stringRequest: StringRequest = object : StringRequest(Method.POST, URL_ADD_ITEM_INVENTORY,
                Response.Listener { s ->
                    try {
                        val obj = JSONObject(s)
                        // Both branches do the same thing: show the server's message, close the
                        // loading dialog, and recreate the activity so the list reloads.
                        if (!obj.getBoolean("error")) {
                            Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()
                            context.recreate()

                        } else{
                            Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG).show()
                            alertDialog.dismiss()
                            context.recreate()

                        }
                    } catch (e: JSONException) {
                        // On unparseable JSON only the loading dialog is closed; there is no toast
                        // and no reload.
                        e.printStackTrace()
                        alertDialog.dismiss()
                    }
                },
                Response.ErrorListener { volleyError ->
                    Toast.makeText(context,"No internet connection", Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()

                }) {

            // Sent as form fields. Each value is a raw string, so empty inputs are sent as empty
            // strings.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["mid"] = mid
                params["cat"] = cat
                params["item"] = item
                params["barcode"] = barcodeNumber
                params["quantity"] = quantity
                params["rack"] = rack
                params["subRack"] = subRack
                params["costPrice"] = costPrice
                params["sellingPrice"] = sellingPrice

                return params
            }
        }
        // Because of the safe call, nothing is queued when the singleton instance is null.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }



}
