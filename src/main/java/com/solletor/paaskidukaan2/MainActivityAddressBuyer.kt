/*
 * Shows the logged-in buyer's saved addresses in a list, with a navigation drawer that links to
 * the other buyer screens. onCreate shows a loading dialog that cannot be cancelled, wires up the
 * drawer and then schedules loadAddress 500 ms later. loadAddress posts the session id to the
 * server with Volley, turns the JSON reply into addressList items and binds them to the ListView.
 * Each response path in loadAddress dismisses the loading dialog.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.navigation.NavigationView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MainActivityAddressBuyer : AppCompatActivity() {
    lateinit var session: SessionManager
    lateinit var alertDialog: AlertDialog
    lateinit var mid: String
    private val classUrl : url = url()
    /**
     * Property initializers run in declaration order, so classUrl must stay declared above this
     * line or URL_ROOT would be read before classUrl is set.
     */
    val URL_SHOW_ADDRESS_BUYER = classUrl.URL_ROOT + "showAddress"
    /**
     * Entries are only ever appended, by loadAddress; nothing in this class clears the list.
     */
    lateinit var mAddressList: MutableList<addressList>
    lateinit var mAddressListView: ListView
    lateinit var toggle : ActionBarDrawerToggle
    lateinit var drawer : DrawerLayout
    lateinit var navView : NavigationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_address_buyer)
        val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        val builder = AlertDialog.Builder(this, R.style.CustomDialog).setView(view).setTitle("Please wait")
        alertDialog = builder.show()
        // Without this, the back button could close the dialog while the request is still running;
        // the callbacks in loadAddress close it instead.
        alertDialog.setCancelable(false)
        session = SessionManager(applicationContext)
        // Sent as the "mid" form parameter by loadAddress.
        mid = session.getId().toString()

        //navigation drawer
        drawer = findViewById(R.id.drawerLayout4)
        navView = findViewById(R.id.navView4)
        toggle = ActionBarDrawerToggle(this,drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        // syncState sets the burger icon to match the drawer's current open or closed state.
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Each intent is built once and reused on every drawer tap; the "yourAddresses" entry
        // targets this same activity class.
        val homeIntent = Intent(application,
                MainActivityBuyer::class.java)
        val accountDetailsIntent = Intent(application,
                MainActivityAccountDetailsBuyer::class.java)
        val ordersIntent = Intent(application,
                MainActivityOrdersBuyer::class.java)
        val addressesIntent = Intent(application,
                MainActivityAddressBuyer::class.java)
        val sellersIntent = Intent(application,
                MainActivityAddedSellerBuyer::class.java)
        val requestsIntent = Intent(application,
                MainActivityRequestBuyer::class.java)
        val balanceIntent = Intent(application,
                MainActivityBalanceBuyer::class.java)
        val offlineOrdersIntent  = Intent(application,
                MainActivityShowOfflineOrdersBuyer::class.java)

        navView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.home -> startActivity(homeIntent)
                R.id.accountDetails -> startActivity(accountDetailsIntent)
                R.id.orders -> startActivity(ordersIntent)
                R.id.yourAddresses -> startActivity(addressesIntent)
                R.id.yourSellers -> startActivity(sellersIntent)
                R.id.requests -> startActivity(requestsIntent)
                R.id.balancePayements -> startActivity(balanceIntent)
                R.id.logout-> logoutUser()
                R.id.offlineOrders -> startActivity(offlineOrdersIntent)
            }
            // Returning true marks the tap as handled for every item, including ids that match no
            // branch.
            true
        }

        session.checkLogin()
        mAddressListView=findViewById(R.id.listViewAddress)
        // Must be assigned before the delayed loadAddress runs, because reading an unset lateinit
        // property throws.
        mAddressList= ArrayList()
        // A Handler built with no arguments uses the current thread's Looper, which here is the
        // main thread, so loadAddress runs there after the delay.
        Handler().postDelayed({ loadAddress() },500)
    }

    private fun logoutUser() {
        session.LogoutUser()
    }

    //To make burger button work
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle handles the action-bar home button by opening or closing the drawer; other
        // items go to the superclass.
        if(toggle.onOptionsItemSelected(item)){
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    private fun loadAddress() {
        val stringRequest : StringRequest = object : StringRequest(Method.POST,URL_SHOW_ADDRESS_BUYER, Response.Listener { response -> //converting response to json object
            try {
                val obj = JSONObject(response)
                // The reply is expected to hold a boolean "error" and, on success, an "address"
                // array of objects with "id" and "address".
                if (!obj.getBoolean("error")) {
                    val array : JSONArray = obj.getJSONArray("address")
                    // If the array is empty, 0..-1 is an empty range, so no adapter is set, but
                    // the dialog is still dismissed.
                    for (i in 0 .. (array.length()-1)){
                        val addressObject = array.getJSONObject(i)
                        val aid = addressObject.getString("id").toString()
                        val address = addressObject.getString("address").toString()
                        val addressList = addressList (aid, address)
                        mAddressList.add(addressList)
                        // A new adapter is built on every pass; with 3 addresses, three adapters
                        // are created and the last one shows all 3.
                        val adapter = addressAdapter (this,mAddressList)
                        mAddressListView.adapter = adapter
                        mAddressListView.itemsCanFocus

                        }


                  alertDialog.dismiss()
                    }
                else
                {
                    Toast.makeText(applicationContext,obj.getString("message"),Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }
            }catch (e : JSONException){
                e.printStackTrace()
                alertDialog.dismiss()
            }

        }, Response.ErrorListener { volleyError ->
            Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_LONG).show()
            alertDialog.dismiss()
        }){
            // Supplies the form-encoded POST body, which holds the single key mid.
            override fun getParams() : Map <String,String>{
                val params : MutableMap<String, String> = HashMap()
                params["mid"]=mid
                return params
            }
        }
        // Because of the safe call, nothing is queued when instance is null.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)
    }

}
