/*
 * Holds read-only string fields item, quantity, number, mrp and cost.
 */
package com.solletor.paaskidukaan2

class itemList(val item:String,val quantity:String,val number:String,val mrp:String,val cost:String){

}
