/*
 * Immutable row that holds an order id, an amount and a time, all as strings.
 */
package com.solletor.paaskidukaan2

class balanceList1 (val orderId: String, val amount: String, val time: String)
