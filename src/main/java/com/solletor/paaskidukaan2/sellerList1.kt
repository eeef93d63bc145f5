/*
 * Holds a seller's id and name plus the request status shown on its button.
 */
package com.solletor.paaskidukaan2

class sellerList1(val sid:String,val seller:String,val requestStatus:String) {
}
