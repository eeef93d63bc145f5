/*
 * Shows one row per balanceList entry with the seller name and its balance; for example, amount
 * 250 shows "Balance: 250". Tapping a row passes the seller id to putSid, builds an order key, and
 * opens MainActivityShowBalanceBuyer only when createOrderSesion accepts that key.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat

class balanceAdapter : ArrayAdapter<balanceList> {


    private val context: Activity
    internal var balanceList: List<balanceList>

    lateinit var session: SessionManager

    constructor(context: Activity, balanceList: List<balanceList>):super(context, R.layout.balance_container,balanceList){
        this.context = context
        this.balanceList = balanceList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater = context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.balance_container, null, true)

        session = SessionManager(context)


        val textView34 = listViewItem.findViewById<TextView>(R.id.textView34)
        val textView35 = listViewItem.findViewById<TextView>(R.id.textView35)

        val list = balanceList[position]
        textView34.text = list.seller
        textView35.text = "Balance: "+list.amount

        listViewItem.setOnClickListener {

            val mid = (session.getId()).toString()
            val sid = list.sid
            // The key is "b", then the user id, "_" and the seller id, so user 7 and seller 12
            // give "b7_12".
            val orderId = "b"+mid+"_"+sid

            session.putSid(sid)

            // When createOrderSesion returns false nothing opens, but putSid has already been
            // called.
            if(session.createOrderSesion(orderId)) {

                val a = Intent(context, MainActivityShowBalanceBuyer::class.java)
                ContextCompat.startActivity(context, a, null)
            }

        }

        return listViewItem
    }
}
