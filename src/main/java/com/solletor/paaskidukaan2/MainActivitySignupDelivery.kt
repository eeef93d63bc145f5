/*
 * Registers a new delivery user: on a tap it shows a loading dialog that cannot be cancelled, then
 * POSTs the typed name, password and chosen gender through Volley. The phone and category sent
 * with them come from the session, not from the form. On a JSON reply the server's message is
 * shown, the returned id is stored as the login session and the delivery home screen opens. Every
 * branch of the reply, error or bad JSON dismisses the dialog.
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
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONException
import org.json.JSONObject

class MainActivitySignupDelivery : AppCompatActivity() {

    lateinit var phone:String
    lateinit var category:String
    lateinit var buttonSignup2:Button
    lateinit var name:EditText
    lateinit var gender:Spinner
    lateinit var password:EditText
    lateinit var alertDialog: AlertDialog
    lateinit var session: SessionManager
    private val classUrl = url()
    /**
     * Built once when the activity is constructed, by appending the fixed endpoint name to the
     * root held by url().
     */
    val URL_ADD_USER = classUrl.URL_ROOT + "addUserDelivery"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_signup_delivery)

        buttonSignup2 = findViewById(R.id.btnSignup60)
        name = findViewById(R.id.editTextTextPersonName60)
        gender = findViewById(R.id.spinnerGender60)
        password = findViewById(R.id.editTextTextPassword60)
        session = SessionManager(applicationContext)
        // If these session getters return null, toString() sends the text "null" to the server
        // rather than failing.
        category = session.getMainCategory().toString()
        phone = session.getPhone().toString()

        buttonSignup2.setOnClickListener {
            val v = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)

            alertDialog = AlertDialog.Builder(this, R.style.CustomDialog)
                .setView(v)
                .setTitle("Please wait")
                .show()
            // Taps outside or Back cannot close the dialog, so it stays up until one of the
            // request listeners dismisses it.
            alertDialog.setCancelable(false)
            addNewUserDelivery()
        }
    }

    private fun addNewUserDelivery() {
        // The field values are read here at tap time, so getParams later sends exactly what was on
        // screen when the button was pressed.
        val name_p = name.text.toString()
        val gender_p = gender.selectedItem.toString()
        val password_p = password.text.toString()
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, URL_ADD_USER, Response.Listener { response ->
                try {
                    val obj = JSONObject(response)
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG)
                        .show()
                    // A reply that has "message" but no "id" shows its toast, then throws here and
                    // goes to the catch, so no session is created and the screen does not change.
                    val id = obj.getString("id")
                    session.createLoginSesion(id)
                    alertDialog.dismiss()
                    startActivity(Intent(this.application,MainActivityDelivery::class.java))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            }, Response.ErrorListener { error ->
                Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }) {
                override fun getParams(): Map<String, String> {
                    //Adding parameters
                    val params: MutableMap<String, String> = HashMap()
                    params["name"] = name_p
                    params["gender"] = gender_p
                    params["phone"] = phone
                    params["category"] = category
                    params["password"] = password_p
                    return params
                }
            }
        // Volley runs the request off the main thread and calls the listeners back on the main
        // thread, so they may touch the views and the dialog directly.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }
}
