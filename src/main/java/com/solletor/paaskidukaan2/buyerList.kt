/*
 * One row of the seller's buyer list: the buyer's cid and display name.
 */
package com.solletor.paaskidukaan2

class buyerList(val id:String,val name:String) {
}
