/*
 * Runs phone sign-in in two stages. A button press shows a loading dialog that cannot be
 * cancelled. checkNo then sends the entered number, prefixed with the picked country code, to the
 * server's checkNo endpoint. Only when the JSON reply has error false does login start Firebase
 * phone verification. The callbacks built in onCreate handle the result: they dismiss the shared
 * alertDialog, then open MainActivity if verification completes by itself, or hand the
 * verification ID to MainActivityOtpAuth if a code is sent.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import com.hbb20.CountryCodePicker
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class MainActivityPhoneAuth : AppCompatActivity() {
    /**
     * Assigned only in onCodeSent, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var storedVerificationId: String
    lateinit var resendToken: PhoneAuthProvider.ForceResendingToken
    lateinit var auth: FirebaseAuth
    private val classUrl = url()
    val URL_CHECK_NO = classUrl.URL_ROOT+"checkNo"
    private lateinit var callbacks: OnVerificationStateChangedCallbacks
    /**
     * Assigned by the click listener. The Volley listeners and the verification callbacks all
     * dismiss it, so each of them depends on a click having run first.
     */
    lateinit var alertDialog: AlertDialog
    lateinit var session:SessionManager
    lateinit var mAdView : AdView
    lateinit var countryPicker: CountryCodePicker
    lateinit var country: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_phone_auth)
        auth = FirebaseAuth.getInstance()
        session= SessionManager(applicationContext)
        val button:Button= findViewById(R.id.button3)
        MobileAds.initialize(this) {}

        mAdView = findViewById(R.id.adView22)
        country = findViewById(R.id.spinner3)
        countryPicker= findViewById(R.id.countryCodePicker)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        auth.currentUser
        button.setOnClickListener(){
            val context=this

            val builder = AlertDialog.Builder(context,R.style.CustomDialog)
            val v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,null)
            builder.setView(v)
            alertDialog = builder.setTitle("Please wait").show()
            alertDialog.setCancelable(false)

            checkNo()
        }

        // Built during onCreate, before any click can be handled, so it is always set by the time
        // sendVerificationcode passes it to the options builder.
        callbacks=object : OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                alertDialog.dismiss()
                startActivity(Intent(applicationContext,MainActivity::class.java))
                // Closing this screen keeps Back from returning to sign-in. onCodeSent does not
                // call finish, so Back from the OTP screen comes back here.
                finish()
            }
            override fun onVerificationFailed(e: FirebaseException) {
                Toast.makeText(applicationContext,"Failed",Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }
            override fun onCodeSent(
                    verificationId: String,
                    token: PhoneAuthProvider.ForceResendingToken
            ) {
                alertDialog.dismiss()
                Log.d("TAG", "onCodeSent:" + verificationId)
                // Save verification ID and resending token
                storedVerificationId = verificationId
                resendToken = token
                val intent=Intent(applicationContext,MainActivityOtpAuth::class.java)
                intent.putExtra("storedVerificationId",storedVerificationId)
                startActivity(intent)
            }
        }
    }
    private fun checkNo(){
        val no:EditText= findViewById(R.id.editTextTextPersonName8)

        val phone =  no!!.text.toString().trim()
        // Example: with country code 91 and typed text "12345", phone1 is "+9112345". The session
        // stores it before the server has replied.
        val phone1 = "+" + countryPicker.getSelectedCountryCode() + phone;
        session.putPhone(phone1);
        val stringRequest = object : StringRequest(Request.Method.POST, URL_CHECK_NO, Response.Listener<String> { response ->
            try {
                //converting response to json object
                val obj = JSONObject(response)
                //if no error in response
                if (!obj.getBoolean("error")) {

                    login(phone1)

                }
                else{
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                alertDialog.dismiss()
            }
        }, Response.ErrorListener { volleyError -> Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            alertDialog.dismiss()
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // The server receives the full international form, with the plus sign and country
                // code.
                params["number"] = phone1

                return params
            }
        }
        // If instance is null, nothing is queued and neither listener runs.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

    private fun login(phone: String) {
        if(phone.isNotEmpty()){
            sendVerificationcode(phone)

        }
        else{
            Toast.makeText(this,"Enter mobile number",Toast.LENGTH_SHORT).show()
        }
    }
    private fun sendVerificationcode(phone: String) {
        val options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phone)
                .setTimeout(60L,TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(callbacks)
                .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }
}
