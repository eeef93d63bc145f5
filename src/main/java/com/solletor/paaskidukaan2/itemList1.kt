/*
 * Holds read-only strings: id, item, location, both prices, avail.
 */
package com.solletor.paaskidukaan2

class itemList1(val id:String,val item:String,val location:String,val costPrice:String,val sellingPrice:String,val avail:String){
}
