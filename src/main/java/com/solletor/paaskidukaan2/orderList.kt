/*
 * Holds one order's fields as read-only strings copied from the constructor arguments.
 */
package com.solletor.paaskidukaan2

class orderList(cName: String, items: String, payment: String, tCost:String, orderNo:String) {

    val cName = cName
    val items = items
    val tCost = tCost
    val payment = payment
    val orderNo = orderNo
}
