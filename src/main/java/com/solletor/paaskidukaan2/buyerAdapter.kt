/*
 * Shows each buyer as a single button, and a tap on it passes that buyer's id and name back to the
 * hosting activity.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button

class buyerAdapter(private val context: Activity, internal var buyerList: List<buyerList>) : ArrayAdapter<buyerList>(context, R.layout.buyer_container, buyerList) {

    lateinit var session: SessionManager
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater = context.layoutInflater
        // A fresh row is inflated for every position; convertView is not reused.
        val buyer = layoutInflater.inflate(R.layout.buyer_container, null, true)

        val btn_buyer = buyer.findViewById<Button>(R.id.button44)
        session= SessionManager(context)
        val setBuyer = buyerList[position]
        btn_buyer.text = setBuyer.name

        // The cast requires the adapter to be attached to MainActivityOfflineOrderSeller; with any
        // other Activity the tap throws ClassCastException.
        btn_buyer.setOnClickListener {
            (context as MainActivityOfflineOrderSeller).setBuyer(setBuyer.id, setBuyer.name)
        }
        return buyer
    }
}
