/*
 * Row data for itemAdapter6; number must parse as Int there.
 */
package com.solletor.paaskidukaan2

class itemList7(val id:String,val item:String,val number:String,val mrp:String,val cost:String){
}
