package com.solletor.paaskidukaan2

/**
 * A link request: the id of the user who sent it and the name shown for it.
 */
class requestList(val id:String,val name:String) {
}
