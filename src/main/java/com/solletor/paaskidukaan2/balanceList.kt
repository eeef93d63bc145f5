/*
 * Immutable row for the seller balance list, holding a buyer id, a name and an amount as text.
 */
package com.solletor.paaskidukaan2

class balanceList (val sid: String, val seller: String, val amount: String)
