/*
 * Lists a buyer's orders in order_container1 rows, showing the name, the status, the time as h:i
 * and the date as d-m-y. A tap stores the order's id and orderId in SessionManager, then saves
 * orderNo. MainActivityOrderItemsBuyer opens only when that last save returns true, and it reads
 * the chosen order from the session.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

class orderAdapterBuyer(private val context: Activity, orderList1: List<orderList1>) : ArrayAdapter<orderList1>(context, R.layout.order_container1, orderList1) {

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
        // The parts are joined as given with no padding, e.g. h "9" and i "5" show as "9:5".
        time.text=item.h + ":" + item.i
        date.text= item.d + "-" +item.m+"-" + item.y
        status.text= item.status

        listViewItem.setOnClickListener {

            val orderNo = item.orderNo
            val id= item.id
            // These puts run before createOrderSesion, so their values are stored even when that
            // call's result stops navigation.
            session.putSid(id)
            session.putOrderId(item.orderId)

            if (session.createOrderSesion(orderNo)){
                val intent = Intent(context,MainActivityOrderItemsBuyer::class.java)
                ContextCompat.startActivity(context, intent, null)
            }
        }
        return listViewItem
    }
}
