/*
 * Builds one list row per addedUserList entry, showing its addedUser text next to a button.
 * Pressing the button passes that entry's id to SessionManager.putSid and then opens
 * MainActivityShowBalanceBuyer, so the id is handed to the session before the next screen starts.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat

class addedSellerAdapter : ArrayAdapter<addedUserList> {

    private val context: Activity
    internal var addedUserList: List<addedUserList>

    lateinit var session: SessionManager

    constructor(context: Activity, addedUserList: List<addedUserList>):super(context, R.layout.added_seller_container,addedUserList){
        this.context = context
        this.addedUserList = addedUserList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.layoutInflater
        val listViewItem = layoutInflater.inflate(R.layout.added_seller_container, null, true)
        // A new SessionManager is made on every getView call and stored in the field; the click
        // listener below reads this field when the button is pressed, not when the row is built.
        session = SessionManager(context)

        val textView = listViewItem.findViewById<TextView>(R.id.textView30)
        val button = listViewItem.findViewById<Button>(R.id.button19)
        val list = addedUserList[position]
        textView.text = list.addedUser

        button.setOnClickListener {

            // The list entry is captured per row, so each button sends its own entry's id even
            // though all rows share one layout.
            var id = list.id
            session.putSid(id)

            val a = Intent(context, MainActivityShowBalanceBuyer::class.java)
            ContextCompat.startActivity(context, a, null)
        }

        return listViewItem
    }
}
