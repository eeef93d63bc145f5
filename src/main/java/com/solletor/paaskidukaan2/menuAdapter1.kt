/*
 * Shows menuList names in rows; a tap stores the chosen name via SessionManager, then launches
 * MainActivityGeneralStoreListItems.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat

class menuAdapter1(private val context: Activity, internal var menuList:List<menuList>) : ArrayAdapter<menuList>(context,R.layout.menu_container,menuList){
    lateinit var session:SessionManager
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater=context.layoutInflater
        // A new row view is inflated on every call; convertView is not reused.
        val listViewItem=layoutInflater.inflate(R.layout.menu_container,null,true)
        session= SessionManager(context)
        val title=listViewItem.findViewById<TextView>(R.id.textView27)
        title.text=menuList[position].menuItem

        listViewItem.setOnClickListener {
            // Taken from the TextView, so it matches menuList[position].menuItem.
            val itemName=title.text.toString()
            // Written to the session first, so it is there when MainActivityGeneralStoreListItems
            // starts.
            session.createMenuSesion(itemName)
            val intent=Intent(context,MainActivityGeneralStoreListItems::class.java)
            // Passing null means no extra launch options are applied.
            ContextCompat.startActivity(context,intent,null)
        }

        return listViewItem
    }
}
