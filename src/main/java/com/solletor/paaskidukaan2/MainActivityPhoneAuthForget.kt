/*
 * Displays the activity_main_phone_auth_forget layout; no views are bound and no listeners are
 * attached.
 */
package com.solletor.paaskidukaan2

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class MainActivityPhoneAuthForget : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_phone_auth_forget)
    }
}
