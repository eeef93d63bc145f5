/*
 * Seller tutorial menu: five buttons each fire an ACTION_VIEW Intent on a fixed video link, for
 * creating an account, logging in, adding an item, and going online or offline. Nothing else is
 * passed or stored, so the system picks which app plays each link.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class MainActivityTutorialsSeller : AppCompatActivity() {

    lateinit var buttonLogin:Button
    lateinit var buttonCreate:Button
    lateinit var buttonAddItem:Button
    lateinit var buttonOnline:Button
    lateinit var buttonOffline:Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tutorials_seller)

        // The ids button68 to button72 map in order to create, login, add item, online and
        // offline.
        buttonCreate = findViewById(R.id.button68)
        buttonLogin = findViewById(R.id.button69)
        buttonAddItem = findViewById(R.id.button70)
        buttonOnline = findViewById(R.id.button71)
        buttonOffline = findViewById(R.id.button72)

        // The create and login links are the same ones the buyer tutorial screen uses, so changing
        // one video means editing both activities.
        buttonCreate.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/HFp9nzufrAo"))) }
        buttonLogin.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/E0T-Yh1IQSA"))) }
        buttonAddItem.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/-ikWS2UL7m8"))) }
        buttonOnline.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/UcccpHKTvbk"))) }
        buttonOffline.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/jYnKIPmhkW4"))) }
    }
}
