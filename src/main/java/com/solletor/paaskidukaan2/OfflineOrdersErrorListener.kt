/*
 * Handles any Volley failure of the offline-orders request the same way: a connection toast, then
 * dismissing the activity's loading dialog.
 */
package com.solletor.paaskidukaan2

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

class OfflineOrdersErrorListener(private val orders: MainActivityShowOfflineOrders) : Response.ErrorListener{
    override fun onErrorResponse(volleyError: VolleyError) {

        Toast.makeText(orders.applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
        orders.alertDialog.dismiss()
    }
}
