/*
 * Fills a list with menu entries, one row per item, and turns a tap into navigation. getView
 * inflates a fresh menu_container row and shows the entry's menuItem text. On click it stores that
 * text in SessionManager before opening MainActivitySellerItemsBuyer, so the next screen can read
 * the chosen menu from the session.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

class munuAdapter2(private val context: Activity, menuList: List<menuList>) : ArrayAdapter<menuList>(context, R.layout.menu_container, menuList) {

    internal var menuList: List<menuList> = menuList
    lateinit var session: SessionManager

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater = context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.menu_container, null, true)
        session = SessionManager(context)

        val menu = listViewItem.findViewById<TextView>(R.id.textView27)
        menu.text=menuList[position].menuItem

        listViewItem.setOnClickListener {
            val intent: Intent

            // Reads the text back from the row's TextView at click time; it is the same menuItem
            // value set above.
            val str = menu.text.toString()
            session.createMenuSesion(str)
            intent = Intent(context,MainActivitySellerItemsBuyer::class.java)
            ContextCompat.startActivity(context, intent, null)
        }

        return listViewItem
    }
}
