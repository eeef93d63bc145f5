/*
 * One read-only string, menuItem, shown and saved by both menu adapters.
 */
package com.solletor.paaskidukaan2

class menuList(val menuItem:String){
}
