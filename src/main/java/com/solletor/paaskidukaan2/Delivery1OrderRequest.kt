/*
 * Sends the delivery confirmation as a form-encoded POST: when Volley builds the body it calls
 * getParams, which maps the three constructor strings to the mid, orderNo and code fields.
 */
package com.solletor.paaskidukaan2

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class Delivery1OrderRequest(private val mid: String, private val orderNo: String, private val code: String, url: String, listener: Response.Listener<String>,
                                     errorListener: Response.ErrorListener
) : StringRequest(Method.POST, url, listener,
    errorListener
) {
    override fun getParams(): MutableMap<String, String>? {
        val params = HashMap<String, String>()
        params["mid"] = mid
        params["orderNo"] = orderNo
        params["code"] = code

        return params
    }

}
