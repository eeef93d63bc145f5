/*
 * Holds read-only string fields id, item, barcode and price together.
 */
package com.solletor.paaskidukaan2

class itemList2(val id:String,val item:String,val barcode:String,val price:String){
}
