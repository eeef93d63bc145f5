/*
 * Drives the launch screen with no one logged in. It checks that the image slider and four
 * labelled buttons are visible. It then opens the side drawer and fires the tutorials menu item,
 * expecting the tutorials screen to be the activity that gets started.
 */
package com.solletor.paaskidukaan2

import android.view.View
import android.widget.Button
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.denzcoskun.imageslider.ImageSlider
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun loggedOutStartShowsSliderLoginAndSignupsAndItsDrawerOpensTutorials() {
        val activity = start(MainActivity::class.java)
        assertTrue(activity.view<ImageSlider>(R.id.image_slider).isShown)
        for (id in listOf(R.id.buttonLogin, R.id.btnSignupSeller, R.id.btnSignupCustomer, R.id.button52)) {
            val button = activity.view<Button>(id)
            assertTrue(button.isShown && button.text.isNotEmpty())
        }
        // The drawer is opened before the menu item is fired, so the navigation view is showing.
        // The item's action is then run on the menu directly rather than by a click on a view.
        activity.view<DrawerLayout>(R.id.drawerLayout301).openDrawer(GravityCompat.START)
        activity.view<NavigationView>(R.id.navView301).menu.performIdentifierAction(R.id.tutorials2, 0)
        assertEquals(MainActivityTutorials::class.java.name, started(activity)?.component?.className)
    }
}
