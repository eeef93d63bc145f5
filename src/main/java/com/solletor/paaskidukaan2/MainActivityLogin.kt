/*
 * Logs a user in by posting a phone number and password to the server's userLogin endpoint with
 * Volley, then opens a seller, delivery or buyer home screen depending on the returned category.
 * The login button shows a loading dialog that can't be cancelled, loads a banner ad and calls
 * checkUser. Every callback path, including bad JSON and network errors, dismisses that dialog.
 * The flag a is shared by the click handler, the callbacks and onBackPressed to decide whether
 * Back leaves this screen. On success the user id goes into SessionManager before the next
 * screen's task stack starts.
 */
package com.solletor.paaskidukaan2

import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.hbb20.CountryCodePicker

import org.json.JSONException
import org.json.JSONObject

class MainActivityLogin : AppCompatActivity() {
    private val classUrl=url()
    /**
     * Built once per activity instance as URL_ROOT from the url helper with "userLogin" appended.
     */
    val URL_LOGIN_USER = classUrl.URL_ROOT+"userLogin"
    lateinit var buttonLogin1: Button
    lateinit var phone: EditText
    lateinit var password1: EditText
    lateinit var session: SessionManager
    lateinit var textViewForget: TextView
    lateinit var alertDialog: AlertDialog
    lateinit var mAdView : AdView
    lateinit var countryPicker: CountryCodePicker
  /**
   * Back-navigation flag: 2 while a login request is out and after it succeeds, 1 otherwise.
   */
  var a=1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_login)

        buttonLogin1=findViewById(R.id.buttonLogin)
        phone=findViewById(R.id.editTextTextEmailAddress2)
        password1=findViewById(R.id.editTextTextPassword4)

        session=SessionManager(applicationContext)
        textViewForget=findViewById(R.id.textView148)
        countryPicker=findViewById(R.id.countryCodePicker2)

        textViewForget.setOnClickListener {
            startActivity(Intent(application,MainActivityPhoneAuthForget::class.java))
        }

        buttonLogin1.setOnClickListener{
            // Set before the dialog and request exist, so Back is blocked from the first tap; only
            // the failure paths below reset it.
            a=2
            val layoutInflater=LayoutInflater.from(this)
            val view1=layoutInflater.inflate(R.layout.loading_dialog,null)
            val builder=AlertDialog.Builder(this, R.style.CustomDialog)
            builder.setView(view1)
            builder.setTitle("Please wait")
            // show() builds and displays the dialog in one step; the result is kept in the field
            // so the Volley callbacks can dismiss it, and each click replaces it.
            alertDialog=builder.show()
            // Not cancellable, so neither Back nor an outside tap can close the spinner while the
            // request runs.
            alertDialog.setCancelable(false)


            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this) { }

            mAdView = findViewById(R.id.adView15)
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)


            checkUser()
        }

    }

    private fun checkUser() {
        // The number is "+", the picker's code and the typed digits, e.g. code 91 and 9876543210
        // give +919876543210; nothing is trimmed or checked here.
        val phoneNumber = "+"+countryPicker.selectedCountryCode.toString() + phone.text.toString()
        val password =password1.text.toString()
        // An anonymous subclass lets getParams supply the form body; Volley delivers both
        // listeners on the main thread, so they can touch views and the dialog directly.
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, URL_LOGIN_USER,
                Response.Listener { response ->

                        try {
                            val obj = JSONObject(response)
                            // A missing or non-boolean "error" field throws JSONException and
                            // lands in the catch below.
                            if (!obj.getBoolean("error")) {
                                Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                                alertDialog.dismiss()
                                val id=obj.getString("id")
                                // The id is stored before any screen starts, so if "category" is
                                // then missing, the catch runs with the session already written.
                                session.createLoginSesion(id)

                                val category=obj.getString("category")
                                // "S" opens the seller home, "D" the delivery home, and any other
                                // value opens the buyer home.
                                if(category=="S")
                                {
                                    var NextActivity: Intent = Intent(getApplication(), MainActivityseller::class.java)
                                    val builder = TaskStackBuilder.create(this)
                                    // addNextIntentWithParentStack puts the target's declared
                                    // parent activities in front of it, and startActivities
                                    // launches them as a new back stack; a stays 2 here.
                                    builder.addNextIntentWithParentStack(NextActivity);
                                    builder.startActivities();
                                }
                                else if(category=="D")
                                {
                                    var NextActivity: Intent = Intent(getApplication(), MainActivityDelivery1::class.java)
                                    val builder = TaskStackBuilder.create(this)
                                    builder.addNextIntentWithParentStack(NextActivity);
                                    builder.startActivities();
                                }
                                else {
                                    var NextActivity: Intent = Intent(getApplication(), MainActivityBuyer::class.java)
                                    val builder = TaskStackBuilder.create(this)
                                    builder.addNextIntentWithParentStack(NextActivity);
                                    builder.startActivities();
                                }

                            } else {
                                Toast.makeText(
                                    applicationContext,
                                    obj.getString("message"),
                                    Toast.LENGTH_LONG
                                ).show()
                                alertDialog.dismiss()
                                a=1
                            }

                        } catch (e: JSONException) {
                            // Malformed or incomplete JSON ends here with no toast; the dialog
                            // closes and Back works again.
                            e.printStackTrace()

                            alertDialog.dismiss()
                            a=1
                        }

                    },
                object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {

                        // Every Volley failure, including timeouts and HTTP error statuses, is
                        // shown with this same message.
                        Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                        a=1
                    }
                })
            {
                // Volley calls this to form-encode the POST body; the values were read when
                // checkUser ran, so later edits to the fields are not sent, and the password goes
                // under the key "password1".
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> =
                        HashMap()
                    params["phone"] = phoneNumber
                    params["password1"] = password

                    return params
                }
            }
        // The safe call skips sending when instance is null.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }

    override fun onBackPressed() {
       // Back is ignored while a login request is out and after it succeeds.
       if (a==1)
       {
           super.onBackPressed()
       }
    }
}
