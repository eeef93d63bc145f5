package com.solletor.paaskidukaan2

/**
 * One saved address of a buyer: its id on the server and its text.
 */
class addressList(private val id:String,private val address:String) {
    fun getId(): String = id
    fun getAddress(): String = address
}
