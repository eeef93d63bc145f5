/*
 * Displays orders for analysis, one order_container_2 row each, showing the customer name, time,
 * "Profit: " plus the profit and "Amount: " plus the total cost. The rows have no click handler;
 * the adapter only renders what each orderList2 entry holds.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class orderAdapterAnalysis(private val context: Activity, orderList2: List<orderList2>) : ArrayAdapter<orderList2>(context, R.layout.order_container_2, orderList2) {

    internal var orderList2: List<orderList2> = orderList2
    lateinit var session: SessionManager

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater = context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.order_container_2, null, true)

        val time = listViewItem.findViewById<TextView>(R.id.textViewTime)
        val cName = listViewItem.findViewById<TextView>(R.id.textViewCName)
        val profit = listViewItem.findViewById<TextView>(R.id.textViewNoItems)
        val tCost = listViewItem.findViewById<TextView>(R.id.textViewCost)

        session = SessionManager(context)
        val id = session.getId()

        val sId = java.lang.String.valueOf(id)

        val item = orderList2[position]

        cName.text=item.cName
        // The TextView with id textViewNoItems is reused here to show profit, so its id does not
        // describe its content.
        profit.text= "Profit: " + item.profit
        tCost.text= "Amount: " + item.tCost
        time.text=item.time



        return listViewItem
    }
}
