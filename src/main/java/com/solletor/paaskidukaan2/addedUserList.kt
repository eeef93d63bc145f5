/*
 * Pairs an id, sent on click, with the text shown in a row.
 */
package com.solletor.paaskidukaan2

class addedUserList(val id:String,val addedUser:String)
