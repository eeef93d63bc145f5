/*
 * Shows each cart entry in a list row with its name, price and quantity, and lets the buyer change
 * that quantity by typing a value or by the increment and decrement buttons. Every change path
 * first shows a non-cancelable "Please wait" dialog and stores it in the shared alertDialog field,
 * then calls editItem. editItem POSTs the member id, sid, item id and new quantity through the
 * Volley queue. Its callbacks dismiss whichever dialog alertDialog holds when the reply arrives,
 * and after a parsed JSON reply they recreate the activity so the list reloads from the server.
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

class itemAdapter4(val context: Activity, internal var  itemList6: List<itemList6>) : ArrayAdapter<itemList6>(context, R.layout.item_container4, itemList6) {

    private val classUrl=url()
    /**
     * Built once per adapter from the root held by url(), so every edit request goes to the same
     * endpoint.
     */
    val URL_EDIT_ITEM = classUrl.URL_ROOT + "editItemBuyerCart"
    lateinit var session: SessionManager


    /**
     * Holds the most recently shown loading dialog; each path that calls editItem assigns it
     * first, because the response callbacks read this lateinit field.
     */
    lateinit var alertDialog: AlertDialog


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.layoutInflater
        // A fresh row is inflated on every call, so the listeners set below are bound only to this
        // position's entry.
        val listViewItem = layoutInflater.inflate(R.layout.item_container4, null, true)

        val textViewItem = listViewItem.findViewById<TextView>(R.id.textViewItem3)
        val textViewPrice = listViewItem.findViewById<TextView>(R.id.textViewPrice7)

        val buttonChange = listViewItem.findViewById<Button>(R.id.button30)
        val buttonAvail = listViewItem.findViewById<Button>(R.id.button)
        val buttonin = listViewItem.findViewById<Button>(R.id.button11)
        val buttonde = listViewItem.findViewById<Button>(R.id.button73)


        // Read once per row here; mid and sid are captured by all three click handlers and sent
        // with each edit.
        session = SessionManager(context)
        val mid=session.getId().toString()
        val sid=session.getSid().toString()



        val list = itemList6[position]

        textViewItem.text = list.item
        textViewPrice.text = "Price: ${list.price}"
        // This text is the quantity string that the increment and decrement handlers parse as an
        // integer.
        buttonAvail.text = list.avail





        buttonChange.setOnClickListener(View.OnClickListener {

            val mDialogView = LayoutInflater.from(context).inflate(R.layout.add_item_dialog1, null)
            val mBuilder = AlertDialog.Builder(context)
                .setView(mDialogView)
                .setTitle("Change quantity")

            val  mAlertDialog = mBuilder.show()

            val textviewid = mDialogView.findViewById<TextView>(R.id.textView61)
            textviewid.text = list.item

            // Confirm closes the input dialog, shows the loading dialog and then schedules the
            // edit.
            mDialogView.findViewById<Button>(R.id.button31).setOnClickListener(View.OnClickListener {

                mAlertDialog.dismiss()

                val lDialogView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
                val lBuilder = AlertDialog.Builder(context,R.style.CustomDialog)
                    .setView(lDialogView)
                    .setTitle("Please wait")
                alertDialog = lBuilder.show()
                alertDialog.setCancelable(false)

                // The dialog view stays readable after dismiss; the typed text is sent unchanged,
                // so an empty field sends an empty string.
                val availid = mDialogView.findViewById<EditText>(R.id.editTextTextPersonName7).text.toString()

                val iid=list.id

                // send the new quantity after a short delay
                val handler = Handler()
                val delayRunnable = Runnable {
                    editItem(mid, sid, iid, availid)
                }
                handler.postDelayed(delayRunnable, 500)

                })

                // Cancel only closes the input dialog; no request is made.
                mDialogView.findViewById<Button>(R.id.button32).setOnClickListener(View.OnClickListener {
                    mAlertDialog.dismiss()
                })


        })


        buttonin.setOnClickListener(View.OnClickListener {

            val lDialogView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
            val lBuilder = AlertDialog.Builder(context)
                .setView(lDialogView)
                .setTitle("Please wait")
            alertDialog = lBuilder.show()
            alertDialog.setCancelable(false)

            val iid=list.id
            // list.avail must parse as an integer; for example "3" is sent as "4". Unlike the
            // typed path, this request is sent at once.
            val availid=list.avail.toInt()+1
            val availid2=availid.toString()

            editItem(mid,sid,iid,availid2)

        })


        buttonde.setOnClickListener(View.OnClickListener {

            val lDialogView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
            val lBuilder = AlertDialog.Builder(context)
                .setView(lDialogView)
                .setTitle("Please wait")
            alertDialog = lBuilder.show()
            alertDialog.setCancelable(false)


            val iid=list.id
            // For example "3" is sent as "2"; the value comes from this row's data, not from a
            // fresh server read.
            val availid=list.avail.toInt()-1
            val availid2=availid.toString()

            editItem(mid,sid,iid,availid2)

        })







        return listViewItem
    }



    private fun editItem(mid:String,sid:String,id:String,avail:String) {

        val stringRequest : StringRequest =
            object:StringRequest(Method.POST,URL_EDIT_ITEM,Response.Listener<String>{ response ->
                try
                {
                    val obj= JSONObject(response)

                    // Both branches show the server message, close the loading dialog and recreate
                    // the activity, so the list is rebuilt whether or not the edit was accepted.
                    if(!obj.getBoolean("error")){

                        Toast.makeText(context,obj.getString("message"),Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()

                        context.recreate()

                    }else{
                        Toast.makeText(context,obj.getString("message"),Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()

                        context.recreate()

                    }

                }
                catch (e:JSONException){
                    // A reply that is not valid JSON only closes the dialog, with no message and
                    // no reload.
                    e.printStackTrace()
                    alertDialog.dismiss()


                }

            },
                Response.ErrorListener{
                        // Every Volley error is reported to the user as a missing connection.
                        volleyerror ->Toast.makeText(context,"No internet connection" ,Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()

                }){

                // Volley sends these four values as the POST form body.
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String,String>()
                    params["mid"] = mid
                    params["sid"] = sid
                    params["id"] = id
                    params["avail"] = avail
                    return params
                }
            }

        // The request runs later on the shared queue, after getView has returned, so its callbacks
        // rely on alertDialog already being set.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }



}
