/*
 * Hosts a navigation drawer that links to the buyer screens and logs out through SessionManager.
 * onCreate wires an ActionBarDrawerToggle to the drawer and builds one Intent per destination, and
 * the drawer listener starts the matching one. onOptionsItemSelected lets the toggle take the
 * action bar's home button, so that button opens and closes the drawer.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

class MainActivityOrderConfirmationCod : AppCompatActivity() {
    lateinit var drawer :DrawerLayout
    lateinit var navView :NavigationView
    lateinit var toggle : ActionBarDrawerToggle
    lateinit var session: SessionManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_order_confirmation_cod)

        session=SessionManager(applicationContext)
        drawer=findViewById(R.id.drawerLayout12)
        navView=findViewById(R.id.navView12)

        // The two strings describe the open and closed states for accessibility; added as a drawer
        // listener, the toggle keeps its icon in step with drawer slides.
        toggle= ActionBarDrawerToggle(this,drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        // Matches the icon to the drawer's current state now that the toggle is attached.
        toggle.syncState()

        if(getSupportActionBar() !=null){
            // Shows the home button that the toggle intercepts in onOptionsItemSelected.
            getSupportActionBar()?.setDisplayHomeAsUpEnabled(true);
        }
        // Each Intent is built once here and reused on every tap instead of being rebuilt inside
        // the listener.
        val Home: Intent = Intent(getApplication(), MainActivityBuyer::class.java)
        val accountDetails: Intent = Intent(getApplication(), MainActivityAccountDetailsBuyer::class.java)
        val Orders: Intent = Intent(getApplication(), MainActivityOrdersBuyer::class.java)
        val address: Intent = Intent(getApplication(), MainActivityAddressBuyer::class.java)
        val SellerAdded: Intent = Intent(getApplication(), MainActivityAddedSellerBuyer::class.java)
        val Request: Intent = Intent(getApplication(), MainActivityRequestBuyer::class.java)

        val balancePayments: Intent = Intent(getApplication(), MainActivityBalanceBuyer::class.java)
        navView.setNavigationItemSelectedListener {

            when(it.itemId){
                R.id.accountDetails-> startActivity(accountDetails)
                R.id.balancePayements-> startActivity(balancePayments)

                R.id.home->startActivity(Home)
                R.id.logout->logoutUser()
                R.id.orders->startActivity(Orders)
                R.id.requests->startActivity(Request)

                R.id.yourAddresses-> startActivity(address)
                R.id.yourSellers-> startActivity(SellerAdded)


            }

            // Returning true marks every selection as handled, including ids not matched above;
            // the drawer is not closed here.
            true
        }

    }

    private fun logoutUser() {
        // All logout work is left to SessionManager; this activity does not finish itself.
        session.LogoutUser()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle takes the home button tap and returns true; other items go to the default
        // handling.
        return if(toggle.onOptionsItemSelected(item)){
            true
        }
        else
            super.onOptionsItemSelected(item)
    }
}
