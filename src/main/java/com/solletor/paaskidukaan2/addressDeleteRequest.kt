/*
 * Sends an address delete as a Volley POST whose form body carries the user id under "mid" and the
 * address id under "id".
 */
package com.solletor.paaskidukaan2

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.HashMap

class addressDeleteRequest : StringRequest{

    private val id:String
    private val mid:String

    constructor(mid:String,id: String,url:String,response: Response.Listener<String>,errorListener: addressDeleteErrorListener) : super(com.android.volley.Request.Method.POST, url, response, errorListener){
        this.mid = mid
        this.id = id
    }


    @Throws(AuthFailureError::class)
    override protected fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["mid"] = mid
        params["id"] = id
        return params
    }
}
