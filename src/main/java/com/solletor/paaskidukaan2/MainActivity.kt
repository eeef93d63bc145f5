/*
 * Launch screen that shows a full-screen loading dialog, saves the messaging token in the session
 * and then branches on login state. For a logged-in user it posts the stored id to the category
 * endpoint after a short delay, and the returned category picks which home activity to start. For
 * a logged-out user it builds the drawer, the image slider and the login and signup buttons. Each
 * signup button records a main category before phone authentication. The dialog is created before
 * either branch because onDestroy dismisses it.
 */
package com.solletor.paaskidukaan2

import android.annotation.SuppressLint
import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.denzcoskun.imageslider.ImageSlider
import com.denzcoskun.imageslider.models.SlideModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    private val classUrl= url()
    /**
     * Built once when the activity is constructed, from the shared root URL plus the endpoint
     * name.
     */
    val URL_GET_CATEGORY=classUrl.URL_ROOT+"getCategory"
    /**
     * Assigned only in the logged-in branch, before the delayed request that reads it in
     * getParams.
     */
    lateinit var mid:String
    lateinit var c:String
    lateinit var session:SessionManager
    lateinit var btnLogin: Button
    lateinit var btnSIgnupDelivery: Button
    lateinit var btnSignupCustomer: Button
    lateinit var btnSignupSeller: Button
    lateinit var alertDialog: AlertDialog
    lateinit var toggle : ActionBarDrawerToggle
    lateinit var drawer : DrawerLayout
    lateinit var navView: NavigationView


    @SuppressLint("PrivateResource", "NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session= SessionManager(applicationContext)
        val mview : View = LayoutInflater.from(this@MainActivity).inflate(R.layout.icon_loading, null)
        alertDialog = AlertDialog.Builder(this@MainActivity,android.R.style.Theme_Light_NoTitleBar_Fullscreen)
            .setView(mview)
            .show()
        // Not cancelable, so Back cannot close it while the category lookup runs; in the logged-in
        // branch it stays up until the activity starts another screen or is recreated.
        alertDialog.setCancelable(false)
        // The token arrives asynchronously and is written to the session whenever it completes,
        // apart from the login branch; on failure nothing is stored.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("Token", "Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            c = task.result.toString()
            session.putToken(c)
            Log.e("Token",c)
        })
        if(session.isLoggedIn()){
            val activity=this@MainActivity
            mid=session.getId().toString()

            // The request waits 1000 ms and the loading dialog stays visible meanwhile.
            Handler().postDelayed({activity.getCategory()}, 1000)
        }else{
            // The layout is set at once behind the dialog, which then closes after 1.5 seconds.
            Handler().postDelayed({alertDialog.dismiss()}, 1500)
            setContentView(R.layout.activity_main)
            supportActionBar?.hide()
            drawer=findViewById(R.id.drawerLayout301)
            navView=findViewById(R.id.navView301)
            toggle= ActionBarDrawerToggle(this,drawer,R.string.open,R.string.close)
            drawer.addDrawerListener(toggle)
            toggle.syncState()
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
            }
            val intent1 = Intent(application, MainActivityTutorials::class.java)
            // Returns true for every item, so each selection counts as handled, but only
            // tutorials2 opens a screen.
            navView.setNavigationItemSelectedListener {
                if(it.itemId==R.id.tutorials2){
                    startActivity(intent1)
                }

                true
            }

            val imageList=ArrayList<SlideModel>()
            imageList.add(SlideModel(R.drawable.slide1_1))
            imageList.add(SlideModel(R.drawable.slide2_1))
            imageList.add(SlideModel(R.drawable.slide_5))
            val imageSlider = findViewById<ImageSlider>(R.id.image_slider)
            imageSlider.setImageList(imageList)
            btnLogin=findViewById(R.id.buttonLogin)
            btnSignupSeller=findViewById(R.id.btnSignupSeller)
            btnSignupCustomer=findViewById(R.id.btnSignupCustomer)
            btnSIgnupDelivery=findViewById(R.id.button52)
            btnLogin.setOnClickListener {
                startActivity(Intent(application,MainActivityLogin::class.java))
            }
            btnSignupSeller.setOnClickListener {
                // "S", "C" and "D" match the category codes that getCategory checks after login.
                session.putMainCategory("S")
                startActivity(Intent(application,MainActivityPhoneAuth::class.java))
            }
            btnSignupCustomer.setOnClickListener {
                session.putMainCategory("C")
                startActivity(Intent(application,MainActivityPhoneAuth::class.java))
            }
            btnSIgnupDelivery.setOnClickListener {
                session.putMainCategory("D")
                startActivity(Intent(application,MainActivityPhoneAuth::class.java))
            }
        }
    }
override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The toggle takes the home button press to open or close the drawer; other items go to the
    // default handling.
    return if (toggle.onOptionsItemSelected(item)){
        true
    }else super.onOptionsItemSelected(item)
    }

override fun onDestroy() {
    alertDialog.dismiss()
    super.onDestroy()
}


/**
 * Asks the server for the user's category and sends the user to the matching home activity.
 */
private fun getCategory(){
    val activity=this@MainActivity
    val getCategory=object: StringRequest(Request.Method.POST, URL_GET_CATEGORY,
        com.android.volley.Response.Listener<String> { response->
            try {
                val jsonObj= JSONObject(response)
                val category = jsonObj.getString("category")
                // "C" opens the buyer screen and "D" the delivery screen; any other value, such as
                // "S" or an unknown code, falls through to the seller screen.
                if (category=="C"){
                    val intent = Intent(activity.application, MainActivityBuyer::class.java)
                    // addNextIntentWithParentStack puts the target's declared parent activities
                    // under it, so Back moves through them.
                    TaskStackBuilder.create(activity).addNextIntentWithParentStack(intent)
                        .startActivities()
                }else if (category=="D"){
                    val intent = Intent(activity.application, MainActivityDelivery1::class.java)
                    TaskStackBuilder.create(activity).addNextIntentWithParentStack(intent)
                        .startActivities()
                }else{
                    val intent = Intent(activity.application, MainActivityseller::class.java)
                    TaskStackBuilder.create(activity).addNextIntentWithParentStack(intent)
                        .startActivities()
                }

                }catch (e: JSONException) {
                // A reply that is not JSON or has no "category" key clears the logged-in flag, and
                // recreating then runs the logged-out branch of onCreate.
                activity.session.removeIsLoggedIn() ; activity.recreate();     e.printStackTrace()
            }
        }, com.android.volley.Response.ErrorListener { error->
        // The user stays logged in; the recreated screen asks again.
        Toast.makeText(activity.applicationContext, "No internet connection",  Toast.LENGTH_LONG).show()
        // The retry again waits the one-second delay in onCreate.
        activity.recreate()
    }
    ){
        override fun getParams(): MutableMap<String, String>? {
            val data = HashMap<String, String>()
            // mid is sent as a POST form field.
            data.put("mid", mid)
            return data
        }
    }
    // The safe call skips queuing when the singleton is null, and then no response handler runs.
    VolleySingleton.instance?.addToRequestQueue(getCategory)
}

}
