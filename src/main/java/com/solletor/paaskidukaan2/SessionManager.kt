package com.solletor.paaskidukaan2

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

class SessionManager(con: Context) {
    lateinit var con: Context

    // Shared Preferences
    lateinit var pref: SharedPreferences

    // Editor for Shared preferences
    lateinit var editor: SharedPreferences.Editor

    // Shared pref mode
    var PRIVATE_MODE = 0

    // Constructor
    init {
        this.con = con
        // Every instance opens the same named file, so values written here are seen by each
        // SessionManager created elsewhere.
        pref = con.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        // One editor is kept and reused, so every put below goes through it and is written by the
        // next commit().
        editor = pref.edit()
    }

    /**
     * Create login session
     */
    fun createLoginSesion(id: String) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true)

        // Storing id in pref
        editor.putString(KEY_ID, id)

        // commit changes
        editor.commit()
    }

    fun createMenuSesion(menu: String) {
        editor.putString("menu", menu)

        // commit changes
        editor.commit()
    }

    fun createOrderSesion(orderNo: String):Boolean {
        editor.putString("orderNo", orderNo)

        // commit changes
        editor.commit()

        // Always true, whatever commit() reports.
        return true
    }

    fun putSid(sid: String) {
        editor.putString("sid", sid)

        // commit changes
        editor.commit()
    }

    fun putTime(time: String) {
        editor.putString("time", time)

        // commit changes
        editor.commit()
    }

    fun putCid(cid: String) {
        editor.putString("cid", cid)

        // commit changes
        editor.commit()
    }

    fun putOnOff(onoff: String) {
        editor.putString("onoff", onoff)

        // commit changes
        editor.commit()
    }

    fun putName(name: String) {
        editor.putString("name", name)

        // commit changes
        editor.commit()
    }

    fun putPhone(phone: String) {
        editor.putString("phone", phone)

        // commit changes
        editor.commit()
    }

    fun putAmount(amount: String) {
        editor.putString("amount", amount)

        // commit changes
        editor.commit()
    }

    fun putToken(token: String) {
        editor.putString("token", token)

        // commit changes
        editor.commit()
    }

    fun putOrderId(orderId: String) {
        editor.putString("orderId", orderId)

        // commit changes
        editor.commit()
    }

    fun putMainCategory(type: String) {
        editor.putString("type", type)
        // commit changes
        editor.commit()
    }

    /**
     * Check login method will check user login status
     * If false it will redirect user to login page
     */
    fun checkLogin() {
        // Check login status
        if (!isLoggedIn()) {
            // user is not logged in redirect him to Login Activity
            val i = Intent(con, MainActivity::class.java)
            // Closing all the Activities
            // Add new Flag to start new Activity
            // Staring Login Activity
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // NEW_TASK lets the start go through even when con is not an Activity, such as an
            // application context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            con.startActivity(i)
        }
    }

    /**
     * Get stored session data
     */
    fun getId(): String? {
        // Returns null when no login has stored an id.
        return pref.getString(KEY_ID, null)
    }

    fun getName(): String? {
        return pref.getString("name", null)
    }

    fun getPhone(): String? {
        return pref.getString("phone", null)
    }

    fun getAmount(): String? {
        // Defaults differ per key: amount falls back to a single space, orderNo and sid to "n",
        // cid to "0", and the rest to null, so callers must check for the matching default.
        return pref.getString("amount", " ")
    }

    fun getOnOff(): String? {
        return pref.getString("onoff", null)
    }

    fun getToken(): String? {
        return pref.getString("token", null)
    }

    fun getOrderNo(): String? {
        return pref.getString("orderNo", "n")
    }

    fun getOrderId(): String? {
        return pref.getString("orderId", null)
    }

    fun getSid(): String? {
        return pref.getString("sid", "n")
    }

    fun getTime(): String? {
        return pref.getString("time", null)
    }

    fun getCid(): String? {
        return pref.getString("cid", "0")
    }

    fun getMainCategory(): String? {
        return pref.getString("type", null)
    }

    fun getMenu(): String? {
        return pref.getString("menu", null)
    }

    fun removeOrderNo(){
        editor.remove("orderNo").commit()
    }
    fun removeCid(){
        editor.remove("cid").commit()
    }

    /**
     * Clear session details
     */
    fun removeIsLoggedIn(){
        // Only the login flag is dropped; the id and every other stored value stay.
        editor.remove(IS_LOGIN).commit()
    }
    fun LogoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear()
        // clear() removes every key in the file, including sid, cid, orderNo and the login flag,
        // not only the login state.
        editor.commit()

        // After logout redirect user to Login Activity
        val i = Intent(con, MainActivity::class.java)

        // Staring Login Activity
        TaskStackBuilder.create(con).addNextIntentWithParentStack(i).startActivities()
    }

    /**
     * Quick check for login
     */
    // Get Login State
    fun isLoggedIn(): Boolean {
        // False when the flag was never written or has been removed.
        return pref.getBoolean(IS_LOGIN, false)
    }

    companion object {
        // Shared preferences file name
        val PREF_NAME: String = "Paaskidukaan2"

        // All Shared Preferences Keys
        val IS_LOGIN: String = "isLoggedIn"

        // ID (make variable public to access from outside)
        val KEY_ID: String = "id"

    }


}
