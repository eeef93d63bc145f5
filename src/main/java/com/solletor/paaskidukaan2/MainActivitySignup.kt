/*
 * Signs up a store account: the button shows a non-cancellable loading dialog and then calls
 * addNewUser, which posts the form fields plus the phone and category from SessionManager to the
 * addUser endpoint through VolleySingleton. A JSON reply carrying "message" and "id" is shown as a
 * toast, and the id is passed to session.createLoginSesion before MapsActivity opens. A reply that
 * fails to parse, or a network error, only closes the dialog. The alertDialog field links the
 * click handler to the request callbacks, so it must be set before the request is queued.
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

class MainActivitySignup : AppCompatActivity() {
    lateinit var session: SessionManager
    private val classUrl = url()
    lateinit var name: EditText
    lateinit var storeName: EditText
    lateinit var password: EditText
    lateinit var buttonSignup2: Button
    lateinit var category: String
    lateinit var storeType: Spinner
    lateinit var gender: Spinner
    lateinit var phone: String
    lateinit var alertDialog: AlertDialog
    /**
     * Property initializers run in declaration order, so classUrl has to stay above this line or
     * URL_ROOT would be read from an uninitialized field.
     */
    val URL_ADD_USER: String = classUrl.URL_ROOT + "addUser"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_signup)
        buttonSignup2 = findViewById(R.id.btnSignup60)
        name = findViewById(R.id.editTextTextPersonName60)
        gender = findViewById(R.id.spinnerGender60)
        password = findViewById(R.id.editTextTextPassword60)
        session = SessionManager(applicationContext)
        // Phone and category are read from the session once here, so a session change after
        // onCreate does not reach later requests.
        category = session.getMainCategory().toString()
        phone = session.getPhone().toString()
        storeName = findViewById(R.id.editTextTextPersonName13)
        storeType = findViewById(R.id.spinner)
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
            addNewUser()
        }

    }
    private fun addNewUser() {
        // Field text is copied into locals now, so the request sends a snapshot of the form as it
        // was at tap time and getParams never reads the views.
        val nameText: String = name.text.toString()
        val genderText: String = gender.selectedItem.toString()
        val passwordText: String = password.text.toString()
        val storeNameText: String = storeName.text.toString()
        val storeTypeText: String = storeType.selectedItem.toString()
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                URL_ADD_USER,
                Response.Listener<String> { response: String ->
                    try {
                        val jsonObject: JSONObject = JSONObject(response)
                        // The toast is shown before "id" is read, so a reply with a message but no
                        // id still shows its text, then throws into the catch block without a
                        // session or navigation.
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG)
                            .show()
                        val id = jsonObject.getString("id")
                        // The id is stored before MapsActivity starts, so the login session exists
                        // by the time the map screen opens.
                        session.createLoginSesion(id)
                        alertDialog.dismiss()
                        val i = Intent(application, MapsActivity::class.java)
                        // finish() is not called, so this signup screen stays on the back stack
                        // beneath the map.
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
                    // Volley form-encodes this map as the POST body; the keys are the field names
                    // the addUser endpoint receives.
                    val map: MutableMap<String, String> = HashMap()
                    map["name"] = nameText
                    map["gender"] = genderText
                    map["phone"] = phone
                    map["category"] = category
                    map["storeName"] = storeNameText
                    map["storeType"] = storeTypeText
                    map["password"] = passwordText
                    return map
                }
            }
        // If the instance is null the request is skipped silently, and the non-cancellable
        // dialog stays on screen.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
