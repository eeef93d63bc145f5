/*
 * Handles a failed address delete by showing a connection message and dismissing the adapter's
 * loading dialog, which relies on alertDialog already being set.
 */
package com.solletor.paaskidukaan2

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

class addressDeleteErrorListener : Response.ErrorListener{

    private val adapter: addressAdapter

    constructor(adapter: addressAdapter){
        this.adapter = adapter
    }

    override fun onErrorResponse(volleyError: VolleyError) {
        Toast.makeText(adapter.context, "No internet connection", Toast.LENGTH_LONG).show()
        adapter.alertDialog.dismiss()
    }
}
