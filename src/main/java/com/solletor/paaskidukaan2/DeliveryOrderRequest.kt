/*
 * Builds the same POST form body as Delivery1OrderRequest: getParams sends the order value under
 * the key orderNo, next to mid and code, and Volley encodes them as form fields.
 */
package com.solletor.paaskidukaan2

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class DeliveryOrderRequest(private val mid: String, private val order: String, private val code: String, url: String, listener: Response.Listener<String>,
                            errorListener: Response.ErrorListener
) : StringRequest(Method.POST, url, listener,
    errorListener
) {
    override fun getParams(): MutableMap<String, String>? {
        val params = HashMap<String, String>()
        params["mid"] = mid
        params["orderNo"] = order
        params["code"] = code
        return params
    }

}
