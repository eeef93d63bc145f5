/*
 * Shows a seller's inventory categories in a list and lets the seller add a category. onCreate
 * puts up a non-cancelable loading dialog, wires the navigation drawer and ad banner, then after
 * 500 ms calls loadMenu, which posts the seller id to showCatInventory and fills the list. Adding
 * a category opens an input dialog, swaps in a fresh loading dialog and calls addCategory; on
 * success recreate() runs onCreate again, so the list is fetched anew. Every response path of both
 * requests dismisses whatever dialog the alertDialog field holds at that moment, so the field must
 * be set before each request is queued.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import org.json.JSONException
import org.json.JSONObject

class MainActivityInventorySeller : AppCompatActivity() {
    private val url=url()
    val URL_SHOW_CAT_INVENTORY= url.URL_ROOT+"showCatInventory"
    val URL_ADD_CATEGORY= url.URL_ROOT+"addCategory"
    lateinit var session: SessionManager
    lateinit var drawer:DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toggle: ActionBarDrawerToggle
    /**
     * Shared by onCreate, the add-category flow and both response handlers; reassigning it before
     * a request is what lets that request's handler close the right dialog.
     */
    lateinit var alertDialog: AlertDialog
    /**
     * Filled in onCreate from the session and sent as the "mid" form field by both requests.
     */
    lateinit var mid:String
    /**
     * Starts empty on each onCreate; loadMenu only appends to it.
     */
    lateinit var mMenuList: MutableList<menuList>
    lateinit var mAdView : AdView
    lateinit var mMenuListView: ListView
    lateinit var addCategory:Button
    lateinit var buttonGeneral:Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_inventory_seller)
        val view=LayoutInflater.from(this).inflate(R.layout.loading_dialog,null)
        // Shown first so it covers the delayed menu load; loadMenu's handlers are what close it.
        alertDialog= AlertDialog.Builder(this,R.style.CustomDialog).setView(view).setTitle("Please wait").show()
        alertDialog.setCancelable(false)
        session= SessionManager(this.applicationContext)
        drawer=findViewById(R.id.drawerLayout11)
        navView=findViewById(R.id.navView11)
        // The same toggle is consulted in onOptionsItemSelected, which is how the action bar's
        // home button opens and closes the drawer.
        toggle = ActionBarDrawerToggle(this,drawer,R.string.open,R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        if (supportActionBar!=null){
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        val intentHome= Intent(application,MainActivityseller::class.java)
        val intentAccountDetails= Intent(application,MainActivityAccountDetailsSeller::class.java)
        val intentOrders= Intent(application,MainActivityOrdersSeller::class.java)
        val intentYourBuyers= Intent(application,MainActivityAddedBuyerSeller::class.java)
        val intentRequests= Intent(application,MainActivityRequestSeller::class.java)
        val intentBalance= Intent(application,MainActivityBalanceSeller::class.java)
        val intentAnalytics= Intent(application,MainActivityAnalyticsSeller::class.java)
        val intentOfflineOrders=Intent(application,MainActivityShowOfflineOrders::class.java)
        val intentTutorials= Intent(application,MainActivityTutorials::class.java)
        // Item ids not listed fall through the when with no action, but the listener still returns
        // true, marking the item as handled.
        navView.setNavigationItemSelectedListener {
            when(it.itemId){
                R.id.logout1 -> logoutUser()
                R.id.home1 -> startActivity(intentHome)
                R.id.accountDetails1 ->{
                    // NEW_TASK with CLEAR_TOP restarts an existing instance of the target and drops
                    // the activities above it.
                    intentAccountDetails.flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intentAccountDetails)
                }
                R.id.orders1->{
                    intentOrders.flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intentOrders)
                }
                R.id.yourBuyers->startActivity(intentYourBuyers)
                R.id.requests1->startActivity(intentRequests)
                R.id.balancePayements1->startActivity(intentBalance)
                R.id.analyticsSeller->startActivity(intentAnalytics)
                R.id.offlineOrders1->{
                    intentOfflineOrders.flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intentOfflineOrders)
                }
                R.id.tutorial1-> startActivity(intentTutorials)

            }
            true
        }
        mid=session.getId().toString()
        session.checkLogin()

        MobileAds.initialize(this){}
        mAdView=findViewById(R.id.adView14)
        val adRequest=AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        addCategory=findViewById(R.id.button26)
        buttonGeneral=findViewById(R.id.button50)



        mMenuListView=findViewById(R.id.listViewSide)
        mMenuList= mutableListOf()
        // Loading starts 500 ms after onCreate; until the response arrives the loading dialog from
        // above stays up and the list is empty.
        val handler=Handler()
        handler.postDelayed({
            loadMenu()
        },500)
        addCategory.setOnClickListener {
            val addCategoryView=LayoutInflater.from(this).inflate(R.layout.add_category_dialog,null)
            val addDialog= AlertDialog.Builder(this).setView(addCategoryView).setTitle("Add Category").show()
            val procceedAddCategory=addCategoryView.findViewById<Button>(R.id.button6)
            // Order matters: the input dialog is dismissed and a new loading dialog stored in
            // alertDialog before the request, so addCategory's handlers dismiss this one.
            procceedAddCategory.setOnClickListener {
                addDialog.dismiss()
                val loadingView1=LayoutInflater.from(this).inflate(R.layout.loading_dialog,null)
                alertDialog= AlertDialog.Builder(this).setView(loadingView1).setTitle("Please wait").show()
                alertDialog.setCancelable(false)
                // The typed text is passed on with no check, so an empty field is sent as it is.
                val categoryName=addCategoryView.findViewById<EditText>(R.id.editTextTextPersonName2)
                addCategory(categoryName.text.toString())
            }
            val cancelAddCategory=addCategoryView.findViewById<Button>(R.id.button27)
            cancelAddCategory.setOnClickListener{
                addDialog.dismiss()
            }
        }
        buttonGeneral.setOnClickListener {
            startActivity(Intent(application,MainActivityGeneralStoreList::class.java))
        }

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true only when the toggle consumed the item (the home button); any other item
        // goes to the default handling.
        return if (toggle.onOptionsItemSelected(item)){
            true
        }else {
            super.onOptionsItemSelected(item)
        }
    }
    private fun logoutUser(){
        session.LogoutUser()

    }
    private fun loadMenu(){
        // Expects a JSON object with a boolean "error"; when false, a "menu" array of objects each
        // holding a string "menu".
        val stringRequest4=object :StringRequest(Request.Method.POST,URL_SHOW_CAT_INVENTORY,
        Response.Listener<String> {jsonString->
            try {
                val jsonObject=JSONObject(jsonString)
                if (!jsonObject.getBoolean("error")){
                    val jsonArray=jsonObject.getJSONArray("menu")
                    // For an empty array the range 0..-1 has no steps, so nothing is added and no
                    // adapter is set, but the dialog is still dismissed below.
                    for (i in 0..jsonArray.length()-1) {
                        val menu=jsonArray.getJSONObject(i).getString("menu")
                        mMenuList.add(menuList(menu))
                        // A new adapter over the whole list is set on every pass; with three
                        // entries, three adapters are made and the last one shows all three.
                        mMenuListView.adapter=menuAdapter(this,mMenuList)
                        mMenuListView.itemsCanFocus
                    }
                    alertDialog.dismiss()
                }else{
                    // Server-side failure: its "message" is shown and the list stays empty.
                    Toast.makeText(applicationContext,jsonObject.getString("message"),Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            }catch (e:JSONException){
                e.printStackTrace()
                alertDialog.dismiss()
            }
        },
        object :Response.ErrorListener{
            // Every Volley failure, whatever its cause, is reported with the same text.
            override fun onErrorResponse(volleyError: VolleyError) {
                Toast.makeText(applicationContext,"No internet connection", Toast.LENGTH_LONG).show()
                alertDialog.dismiss()
            }
        }){
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val login= HashMap<String,String>()
                login["mid"]=mid
                return login
            }
        }
        // Queued on the shared Volley queue, so the reply arrives later on the main thread and the
        // method returns at once.
        VolleySingleton.instance?.addToRequestQueue(stringRequest4)
    }
    private fun addCategory(Category:String){
        val stringRequest4=object :StringRequest(Request.Method.POST,URL_ADD_CATEGORY,
            Response.Listener<String> { jsonString ->
                try {
                    val jsonObject=JSONObject(jsonString)
                    if (!jsonObject.getBoolean("error")){
                        Toast.makeText(applicationContext,jsonObject.getString("message"),Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                        // recreate() rebuilds the activity: onCreate runs again with a new empty
                        // list and a new loading dialog, so the added category shows up after the
                        // refetch without doubling the old entries.
                        recreate()

                    }else{
                        // A rejected category only shows the server's message; the screen is not
                        // rebuilt.
                        Toast.makeText(applicationContext,jsonObject.getString("message"),Toast.LENGTH_LONG).show()
                        alertDialog.dismiss()
                    }
                }catch (e:JSONException){
                    e.printStackTrace()
                    alertDialog.dismiss()
                }
            },
            object :Response.ErrorListener{
                override fun onErrorResponse(volleyError: VolleyError) {
                    Toast.makeText(applicationContext,"No internet connection", Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            }){
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val login= HashMap<String,String>()
                login["mid"]=mid
                // Sent under "cat" next to "mid"; the parameter's capitalised name is only local.
                login["cat"]=Category
                return login
            }
        }
        VolleySingleton.instance?.addToRequestQueue(stringRequest4)

    }
}
