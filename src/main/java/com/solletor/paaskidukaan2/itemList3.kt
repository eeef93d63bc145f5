/*
 * Holds three read-only string fields: id, item name and price.
 */
package com.solletor.paaskidukaan2

class itemList3(val id:String,val item:String,val price:String){
}
