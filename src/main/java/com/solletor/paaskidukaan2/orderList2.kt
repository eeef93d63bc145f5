/*
 * Immutable holder of five string fields describing one order.
 */
package com.solletor.paaskidukaan2

class orderList2(val cName:String, val time:String, val tCost:String,val profit:String,val orderNo:String) {
}
