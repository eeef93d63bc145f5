/*
 * Lets the user pick seller or buyer tutorials: each of the two buttons starts the matching
 * tutorial screen with a plain Intent that carries no extras.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class MainActivityTutorials : AppCompatActivity() {

    lateinit var buttonSeller:Button
    lateinit var buttonBuyer:Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tutorials)

        // The id numbers run opposite to the screen order used here: button65 is buyer and
        // button64 is seller.
        buttonBuyer = findViewById(R.id.button65)
        buttonSeller = findViewById(R.id.button64)

        buttonSeller.setOnClickListener { startActivity(Intent(application,MainActivityTutorialsSeller::class.java)) }
        buttonBuyer.setOnClickListener { startActivity(Intent(application,MainActivityTutorialsBuyer::class.java)) }
    }
}
