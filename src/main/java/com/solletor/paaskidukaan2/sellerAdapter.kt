/*
 * Lists sellers as buttons labeled with each seller's name, and tapping the button or anywhere on
 * its row picks that seller. A pick stores the seller's sid in the session.
 * MainActivitySellerCategoriesBuyer then starts only when createOrderSesion accepts the seller's
 * name.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import androidx.core.content.ContextCompat

class sellerAdapter(private val context: Activity, internal var sellerList: List<sellerList>) : ArrayAdapter<sellerList>(context, R.layout.seller_container, sellerList){
    lateinit var session : SessionManager
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.layoutInflater
        // Rows are inflated anew on every call, and convertView is ignored.
        val view = layoutInflater.inflate(R.layout.seller_container,null,true)
        session = SessionManager(context)
        val seller = view.findViewById<Button>(R.id.button10)
        val sell = sellerList[position]
        seller.text = sell.seller
        seller.setOnClickListener{
            val sid = sell.sid
            val sellerName = sell.seller
            // The sid is saved before the check, so it stays stored even when createOrderSesion
            // returns false.
            session.putSid(sid)
            if(session.createOrderSesion(sellerName)) {
                val intent = Intent(context, MainActivitySellerCategoriesBuyer::class.java)
                ContextCompat.startActivity(context, intent, null)
            }
        }
        // Repeats the button's handling so a tap outside the button selects the seller too.
        view.setOnClickListener {
            val sid = sell.sid
            val sellerName = sell.seller
            session.putSid(sid)
            if(session.createOrderSesion(sellerName)) {
                val intent = Intent(context, MainActivitySellerCategoriesBuyer::class.java)
                ContextCompat.startActivity(context, intent, null)
            }
        }
        return view
    }
}
