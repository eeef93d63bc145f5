/*
 * Builds the POST request for a buyer's balances, with the buyer's mid as its only form parameter.
 * The reply goes to the given listener, and any failure goes to BalanceErrorListener.
 */
package com.solletor.paaskidukaan2

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class BalanceRequest(
    private val mid: String,
    requestUrl: String,
    lister: Response.Listener<String>,
    errorListener: BalanceErrorListener
) : StringRequest(Request.Method.POST, requestUrl, lister, errorListener){
    override fun getParams(): MutableMap<String, String>? {
        val params = HashMap<String, String>()
        params["mid"] = mid
        return params
    }
}
