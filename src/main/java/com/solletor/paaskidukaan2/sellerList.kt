/*
 * Holds a seller's id together with its display name.
 */
package com.solletor.paaskidukaan2

class sellerList(val sid:String,val seller:String) {
}
