/*
 * Holds read-only string fields item, price, avail and Status together.
 */
package com.solletor.paaskidukaan2

class itemList4(val item:String,val price:String,val  avail:String,val Status:String){
}
