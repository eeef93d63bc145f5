/*
 * Buyer tutorial menu: each of two buttons fires an ACTION_VIEW Intent on a fixed video link,
 * leaving the system to pick the app that opens it.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class MainActivityTutorialsBuyer : AppCompatActivity() {

    lateinit var buttonLogin:Button
    lateinit var buttonCreate:Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tutorials_buyer)

        buttonCreate = findViewById(R.id.button66)
        buttonLogin = findViewById(R.id.button67)

        // This opens the same video as the login button on the seller tutorial screen, and the
        // create button also matches its seller counterpart.
        buttonLogin.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/E0T-Yh1IQSA")))
        }

        buttonCreate.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/HFp9nzufrAo")))
        }
    }
}
