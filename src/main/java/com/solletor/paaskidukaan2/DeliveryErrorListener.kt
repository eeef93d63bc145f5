/*
 * Handles a failed delivery request from MainActivityDelivery: whatever the VolleyError is, it
 * shows the same no-connection toast and closes that activity's wait dialog.
 */
package com.solletor.paaskidukaan2

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

class DeliveryErrorListener(private val activity: MainActivityDelivery) : Response.ErrorListener {
    override fun onErrorResponse(volleyError: VolleyError) {
        Toast.makeText(
            activity.applicationContext,
            "No internet connection",
            Toast.LENGTH_LONG
        ).show()
        activity.alertDialog.dismiss()
    }

}
