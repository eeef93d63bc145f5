/*
 * Holds read-only string fields id, item, price and avail together.
 */
package com.solletor.paaskidukaan2

class itemList6(val id:String,val item:String,val price:String,val avail:String){
}
