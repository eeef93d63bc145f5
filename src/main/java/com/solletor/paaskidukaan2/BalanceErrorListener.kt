/*
 * Shows "No internet connection" whenever the balance request fails, and closes the buyer screen's
 * loading dialog so the screen is not left blocked.
 */
package com.solletor.paaskidukaan2

import android.widget.Toast

import com.android.volley.Response
import com.android.volley.VolleyError

class BalanceErrorListener(
    private val buyer: MainActivityBalanceBuyer
): Response.ErrorListener  {
    override fun onErrorResponse(volleyError: VolleyError) {
        Toast.makeText(buyer.applicationContext, "No internet connection",Toast.LENGTH_LONG).show()
        buyer.alertDialog.dismiss()
    }
}
