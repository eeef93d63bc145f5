/*
 * Holds read-only string fields item, number, mrp and cost together.
 */
package com.solletor.paaskidukaan2

class itemList5(val item:String,val number:String,val mrp:String,val cost:String){
}
