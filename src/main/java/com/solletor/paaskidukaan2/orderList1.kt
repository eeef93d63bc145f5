/*
 * Immutable holder of an order's ids, name, status and five more string fields.
 */
package com.solletor.paaskidukaan2

class orderList1(
    val id:String,
    val name:String,
    val orderNo:String,
    val orderId:String,
    val y:String,
    val m:String,
    val d:String,
    val h:String,
    val i:String,
    val status:String) {
}
