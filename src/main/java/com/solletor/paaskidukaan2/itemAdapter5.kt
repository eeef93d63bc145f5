/*
 * Shows read-only rows with each entry's name, price, quantity and status. Even-positioned rows
 * get a shaded background, and the rows have no click handlers.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class itemAdapter5(private val context: Activity, internal var itemList4: List<itemList4>) : ArrayAdapter<itemList4>(context, R.layout.item_container3, itemList4) {

    lateinit var session: SessionManager

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.layoutInflater
        // A fresh row is inflated on every call, so an odd row never keeps shading from an earlier
        // position.
        val listViewItem = layoutInflater.inflate(R.layout.item_container3, null, true)

        val textViewItem = listViewItem.findViewById<TextView>(R.id.textViewItem5)
        val textViewPrice = listViewItem.findViewById<TextView>(R.id.textViewPrice5)

        val textViewAvail = listViewItem.findViewById<TextView>(R.id.textViewAvail5)
        val textViewStatus = listViewItem.findViewById<TextView>(R.id.textView124)

        session = SessionManager(context)
        val mid=session.getId().toString()
        val menu=session.getMenu().toString()

        // shade every other row
        if (position % 2 == 0) {
            // Only even positions are coloured; odd positions keep the layout's own background.
            listViewItem.setBackgroundColor(Color.parseColor("#C8F3F4F6"))

        }


        val list = itemList4[position]

        textViewItem.text = list.item
        textViewPrice.text = "Price: ${list.price}"
        // The quantity is shown as stored, with no parsing, so any string appears unchanged.
        textViewAvail.text = "Quantity: " + list.avail
        textViewStatus.text = list.Status




        return listViewItem
    }



}
