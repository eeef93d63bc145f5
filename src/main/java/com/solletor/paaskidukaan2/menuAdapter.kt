/*
 * Lists menuList entries by name; tapping a row saves that name through SessionManager and opens
 * MainActivityInventoryItemsSeller.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat

class menuAdapter(private val context: Activity, internal var menuList:List<menuList>) : ArrayAdapter<menuList>(context,R.layout.menu_container,menuList){
    lateinit var session:SessionManager
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater=context.layoutInflater
        // Each call inflates a new row and ignores convertView.
        val listViewItem=layoutInflater.inflate(R.layout.menu_container,null,true)
        session= SessionManager(context)
        val title=listViewItem.findViewById<TextView>(R.id.textView27)
        title.text=menuList[position].menuItem

        listViewItem.setOnClickListener {
            // Read back from the row's TextView, so it equals menuList[position].menuItem.
            val itemName=title.text.toString()
            // Saved before startActivity, so the name is already in the session when the next
            // activity starts.
            session.createMenuSesion(itemName)
            val intent=Intent(context,MainActivityInventoryItemsSeller::class.java)
            // A null options bundle starts the activity with no extra launch options.
            ContextCompat.startActivity(context,intent,null)
        }

        return listViewItem
    }
}
