/*
 * Hosts the buyer's edit-address screen, whose shown code only wires up the navigation drawer.
 * onCreate inflates the layout, links the drawer to an ActionBarDrawerToggle, builds one explicit
 * Intent per destination activity and installs a listener that starts the matching one when a
 * drawer item is tapped, while logout goes through SessionManager instead. The toggle created in
 * onCreate is later consulted by onOptionsItemSelected, so onCreate has to run before any options
 * item is handled.
 */
package com.solletor.paaskidukaan2

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView

class MainActivityEditAddressBuyer : AppCompatActivity() {
    //Drawer
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_edit_address_buyer)

        //Session Manager
        session = SessionManager(applicationContext)
        //Drawer
        //getting id of drawerlayout
        drawer = findViewById(R.id.drawerLayout9)
        navView = findViewById(R.id.navView9)

        // The open and close strings are the drawer's accessibility descriptions; registering the
        // toggle as a drawer listener and calling syncState keeps the action bar icon matched to
        // whether the drawer is open or closed.
        toggle = ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        //enable action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each Intent is built once here against the application context and reused by the
        // listener on every tap.
        val home: Intent = Intent(
            application,
            MainActivityBuyer::class.java
        )

        val accountDetails: Intent = Intent(
            application,
            MainActivityAccountDetailsBuyer::class.java
        )
        val orders: Intent = Intent(
            application,
            MainActivityOrdersBuyer::class.java
        )
        val address: Intent = Intent(
            application,
            MainActivityAddressBuyer::class.java
        )
        val sellers: Intent = Intent(
            application,
            MainActivityAddedSellerBuyer::class.java
        )
        val requests: Intent = Intent(
            application,
            MainActivityRequestBuyer::class.java
        )
        val balance: Intent = Intent(
            application,
            MainActivityBalanceBuyer::class.java
        )
        navView.setNavigationItemSelectedListener {

            when (it.itemId) {
                R.id.home->startActivity(home)
                R.id.yourSellers->startActivity(sellers)
                R.id.balancePayements->startActivity(balance)
                R.id.orders->startActivity(orders)
                R.id.yourAddresses -> startActivity(address)
                R.id.requests->startActivity(requests)
                R.id.accountDetails->startActivity(accountDetails)
                R.id.logout->{
                    logoutUser()
                }
            }
            // Returning true marks the tapped item as handled, even for an id that matches no
            // branch, which then starts nothing.
            true
        }
    }
    private fun logoutUser() {
        session.LogoutUser()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //let the drawer toggle handle the home button first
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
