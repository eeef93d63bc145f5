/*
 * Signs up a buyer account the same way as the store signup but without store fields: the button
 * opens a non-cancellable loading dialog, and addNewUserBuyer posts name, gender, password, phone
 * and category to the addUserBuyer endpoint. On a JSON reply the "message" is toasted, the "id"
 * goes to session.createLoginSesion, and MapsActivity opens. Parse failures and network errors
 * just dismiss the dialog. The alertDialog field is shared between the click handler and the
 * callbacks.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import org.json.JSONException
import org.json.JSONObject

class MainActivitySignupBuyer : AppCompatActivity() {
    lateinit var session: SessionManager
    private val classUrl = url()
    lateinit var name: EditText
    lateinit var password: EditText
    lateinit var buttonSignup2: Button
    lateinit var category: String
    lateinit var gender: Spinner
    lateinit var phone: String
    lateinit var alertDialog: AlertDialog
    /**
     * Built from classUrl during construction, which works only because classUrl is declared
     * earlier in the class.
     */
    val URL_ADD_USER: String = classUrl.URL_ROOT + "addUserBuyer"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_signup_buyer)
        buttonSignup2 = findViewById(R.id.btnSignup60)
        name = findViewById(R.id.editTextTextPersonName60)
        gender = findViewById(R.id.spinnerGender60)
        password = findViewById(R.id.editTextTextPassword60)
        session = SessionManager(applicationContext)
        // Category and phone come from the session once per onCreate and are reused by every
        // request this screen sends.
        category = session.getMainCategory().toString()
        phone = session.getPhone().toString()
        buttonSignup2.setOnClickListener {
            // Inflate the dialog layout
            val dialogView = LayoutInflater.from(this)
                .inflate(R.layout.loading_dialog, null)

            // Create a custom dialog builder
            val builder = AlertDialog.Builder(this, R.style.CustomDialog)
            builder.setView(dialogView)
            builder.setTitle("Please wait")

            // Create and show the dialog
            alertDialog = builder.show()
            alertDialog.setCancelable(false)
            addNewUserBuyer()
        }

    }
    private fun addNewUserBuyer() {
        // Copying the inputs here means later edits to the form do not change a request that is
        // already queued.
        val nameText: String = name.text.toString()
        val genderText: String = gender.selectedItem.toString()
        val passwordText: String = password.text.toString()
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                URL_ADD_USER,
                Response.Listener<String> { response: String ->
                    try {
                        val jsonObject: JSONObject = JSONObject(response)
                        // A JSONException from either getString lands in the catch; if only "id"
                        // is absent, the message toast has already appeared.
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG)
                            .show()
                        val id = jsonObject.getString("id")
                        session.createLoginSesion(id)
                        alertDialog.dismiss()
                        val i = Intent(application, MapsActivity::class.java)
                        // The session is written first, so the id is saved before MapsActivity
                        // starts; this activity stays open underneath.
                        startActivity(i)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        alertDialog.dismiss()
                    }
                },
                Response.ErrorListener { volleyError: VolleyError ->
                    Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    // Volley sends these pairs form-encoded in the POST body; unlike the store
                    // signup, there are no storeName or storeType keys.
                    val map: MutableMap<String, String> = HashMap()
                    map["name"] = nameText
                    map["gender"] = genderText
                    map["phone"] = phone
                    map["category"] = category
                    map["password"] = passwordText
                    return map
                }
            }
        // With no VolleySingleton instance nothing is sent, and the dialog stays on screen.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
