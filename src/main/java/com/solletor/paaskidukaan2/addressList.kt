package com.solletor.paaskidukaan2

/**
 * One saved address of a buyer: its id on the server and its text.
 */
class addressList(val id:String,val address:String) {
}
