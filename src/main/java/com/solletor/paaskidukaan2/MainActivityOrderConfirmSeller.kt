/*
 * Shows its layout; the one button starts MainActivityseller without finishing this screen.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class MainActivityOrderConfirmSeller : AppCompatActivity() {
lateinit var buttonHomepage: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_order_confirm_seller)

        buttonHomepage=findViewById(R.id.button4)
        buttonHomepage.setOnClickListener {
            // The seller home is started on top, so this screen stays on the back stack.
            startActivity(Intent(getApplication(), MainActivityseller::class.java))
        }


    }
}
