/*
 * A POST string request whose form body carries a single field, mid.
 */
package com.solletor.paaskidukaan2

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class OfflineOrdersRequest(
    private val mid: String,url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener
)
    : StringRequest(Method.POST, url, listener, errorListener)
{
    /**
     * Volley calls this while encoding the body; each call builds a fresh map.
     */
    override fun getParams(): MutableMap<String, String>? {
        val map = HashMap<String, String>()
        map["mid"] = mid
        return map
    }
}
