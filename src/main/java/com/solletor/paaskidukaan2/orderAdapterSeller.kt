/*
 * Renders the same order_container1 rows as the buyer list, but the time gets a "Time: " prefix. A
 * tap stores id, orderId, a combined time-and-date string and orderNo in SessionManager.
 * MainActivityorderItemsSeller opens only if saving orderNo returns true.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

class orderAdapterSeller(private val context: Activity, orderList1: List<orderList1>) : ArrayAdapter<orderList1>(context, R.layout.order_container1, orderList1) {

    internal var orderList1: List<orderList1> = orderList1
    lateinit var session: SessionManager

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater = context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.order_container1, null, true)

        val status = listViewItem.findViewById<TextView>(R.id.textView7)
        val name = listViewItem.findViewById<TextView>(R.id.textView21)
        val time = listViewItem.findViewById<TextView>(R.id.textView23)
        val date = listViewItem.findViewById<TextView>(R.id.textView25)

        session = SessionManager(context)

        val item = orderList1[position]

        name.text=item.name
        time.text= "Time: "+ item.h + ":" + item.i
        date.text= item.d + "-" + item.m  + "-" + item.y
        status.text= item.status

        listViewItem.setOnClickListener {

            val orderNo = item.orderNo
            val id = item.id
            session.putSid(id)
            session.putOrderId(item.orderId)
            // Built from the displayed texts, so it keeps the prefix: h "9", i "5", d "1", m "2",
            // y "3" give "Time: 9:5, 1-2-3".
            session.putTime("" +time.text + ", " + date.text)

            if (session.createOrderSesion(orderNo)){
                val intent = Intent(context,MainActivityorderItemsSeller::class.java)
                ContextCompat.startActivity(context, intent, null)
            }
        }
        return listViewItem
    }
}
