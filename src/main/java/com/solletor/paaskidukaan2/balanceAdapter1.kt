/*
 * Lists balanceList1 entries, one row per entry, showing the amount and the time below a "Time"
 * label. Tapping a row whose orderId is "settle" only shows a toast. Any other orderId is passed
 * to createOrderSesion, and MainActivityOrderItemsBuyer opens only when that call returns true.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat

class balanceAdapter1 : ArrayAdapter<balanceList1> {


    private val context: Activity

    internal var balanceList1: List<balanceList1>
    lateinit var session: SessionManager

    constructor(context: Activity, balanceList1: List<balanceList1>):super(context, R.layout.balance_container1,balanceList1){
        this.context = context
        this.balanceList1 = balanceList1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater = context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.balance_container1, null, true)

        session = SessionManager(context)

        val textView42 = listViewItem.findViewById<TextView>(R.id.textView42)
        val textView44 = listViewItem.findViewById<TextView>(R.id.textView44)


        val list = balanceList1[position]
        textView42.text = list.amount
        // The newline puts the time on the line below the label.
        textView44.text = "Time \n" + list.time

        listViewItem.setOnClickListener {


            // The toast says only orders can be opened, so "settle" rows open nothing.
            if (list.orderId == "settle"){
                Toast.makeText(context,"Only orders can be opened.", Toast.LENGTH_LONG).show()
            }
            else {
                val orderId = list.orderId
                // The intent carries no extras, so the order id goes only to the session, and
                // nothing opens when createOrderSesion returns false.
                if (session.createOrderSesion(orderId)) {

                    val a = Intent(context, MainActivityOrderItemsBuyer::class.java)
                    ContextCompat.startActivity(context, a, null)
                }
            }

        }

        return listViewItem
    }
}
