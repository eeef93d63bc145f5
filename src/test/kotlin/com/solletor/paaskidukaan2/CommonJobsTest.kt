/*
 * Covers sign-up, login, relaunch routing, logout, the map and detail screens that save a
 * location, tutorial links and push tokens for the roles S, C and D. The helpers chain screens:
 * phoneAuth submits a number from the start screen, and verifyPhone reads the logged one-time
 * code, enters it and returns the form that next yields. Location comes from Robolectric's
 * LocationManager shadow together with granted permissions and simulated fixes. Results are
 * checked on screen, in backend.store and in the session. Tests that simulate an outage call
 * backend.stop only after their setup posts.
 */
package com.solletor.paaskidukaan2

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class CommonJobsTest : AppTest() {
    /**
     * Written as a getter, so each use shadows the current app's LocationManager.
     */
    private val locationManager get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /**
     * Stamps the fix with the current time, which the buyer map test relies on as a fresh fix.
     */
    private fun giveFix(lat: Double, long: Double) = locationManager.simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = long; time = System.currentTimeMillis() })

    /** Taps a sign-up button on the start screen, then enters +91 [number] on the phone screen. */
    private fun phoneAuth(signUp: Int, number: String): MainActivityPhoneAuth {
        val main = start(MainActivity::class.java)
        main.click(signUp)
        return next(main, MainActivityPhoneAuth::class.java).apply {
            // Sets country code 91 so the number is sent as +91 followed by the ten digits.
            view<CountryCodePicker>(R.id.countryCodePicker).setCountryForPhoneCode(91)
            type(R.id.editTextTextPersonName8, number)
            click(R.id.button3)
        }
    }

    /** The one-time code the sign-in stand-in "sent" (logged) for [number]. */
    private fun sentCode(number: String) =
        ShadowLog.getLogsForTag("PhoneAuthStub").last { it.msg.startsWith("code for $number:") }.msg.substringAfterLast(' ')

    /**
     * Runs number entry and code entry for one sign-up button and returns the form of the expected
     * class. check fails the test if the verified toast was not shown.
     */
    private fun <T : Activity> verifyPhone(signUp: Int, number: String, form: Class<T>): T {
        val otp = next(phoneAuth(signUp, number), MainActivityOtpAuth::class.java)
        // The code is looked up with the full +91 number, as it was logged.
        otp.type(R.id.editTextTextPersonName9, sentCode("+91$number"))
        otp.click(R.id.button33)
        return next(otp, form).also { check(toastShown("Number verified")) }
    }

    /**
     * Registers a user directly on the backend for role S, C or D and returns the new id. Any
     * other role throws from getValue, and fields such as storeName are sent for every role.
     */
    private fun register(phone: String, role: String) = post(
        mapOf("S" to "addUser", "C" to "addUserBuyer", "D" to "addUserDelivery").getValue(role),
        "phone" to phone, "name" to "Asha", "gender" to "Female", "password" to "secret", "storeName" to "Asha Stores",
    ).getString("id")

    /**
     * Fills in the login form and taps login, then returns the same screen so a test can retry on
     * it.
     */
    private fun logIn(login: MainActivityLogin, number: String, password: String) = login.apply {
        view<CountryCodePicker>(R.id.countryCodePicker2).setCountryForPhoneCode(91)
        type(R.id.editTextTextEmailAddress2, number)
        type(R.id.editTextTextPassword4, password)
        click(R.id.buttonLogin)
    }

    /**
     * Fires a drawer menu item as if it had been chosen, without opening the drawer.
     */
    private fun Activity.pick(nav: Int, item: Int) = view<NavigationView>(nav).menu.performIdentifierAction(item, 0)

    @Test
    fun sellerSignsUpWithCodeFormAndMapAndReachesSellerHome() {
        // Permissions and a fix are set before the map opens, so it can place its marker right
        // away.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        giveFix(28.61, 77.2)
        val form = verifyPhone(R.id.btnSignupSeller, "9876543210", MainActivitySignup::class.java)
        form.type(R.id.editTextTextPersonName60, "Ravi")
        form.type(R.id.editTextTextPassword60, "secret")
        form.type(R.id.editTextTextPersonName13, "Ravi Stores")
        // Selection 1 is stored as the store type Grocery, as checked below.
        form.view<Spinner>(R.id.spinner).setSelection(1)
        form.click(R.id.btnSignup60)
        val maps = next(form, MapsActivity::class.java)
        // currentMarker is set later, so the test waits for it before reading its position and
        // title.
        assertTrue(idleUntil { maps.currentMarker != null })
        assertEquals(LatLng(28.61, 77.2), maps.currentMarker!!.position)
        assertEquals("I am here", maps.currentMarker!!.title)
        var map: GoogleMap? = null
        (maps.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        check(idleUntil { map != null })
        map!!.dragMarker(maps.currentMarker!!, LatLng(28.62, 77.21))
        maps.type(R.id.editTextTextPersonName11, "12 Main Road")
        maps.type(R.id.editTextTextPersonName12, "Near Park")
        maps.click(R.id.button37)
        next(maps, MainActivityseller::class.java)
        val seller = backend.store.users.getValue(session.getId()!!)
        assertEquals(listOf("S", "Ravi", "Ravi Stores", "Grocery", "+919876543210"),
            listOf(seller.category, seller.name, seller.storeName, seller.storeType, seller.phone))
        val address = backend.store.address(seller.id)!!
        // The two address fields are saved joined by a comma and a space.
        assertEquals(listOf("12 Main Road, Near Park", 28.62, 77.21), listOf(address.text, address.lat, address.long))
    }

    @Test
    fun buyerSignsUpAndItsMapWaitsForAFreshFixBeforeSavingThenBuyerHomeOpens() {
        // Permission is granted but no fix exists yet, so the first save is refused with a toast.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val form = verifyPhone(R.id.btnSignupCustomer, "9123456780", MainActivitySignupBuyer::class.java)
        form.type(R.id.editTextTextPersonName60, "Meena")
        form.type(R.id.editTextTextPassword60, "secret")
        form.click(R.id.btnSignup60)
        val maps = next(form, MapsActivity::class.java)
        maps.click(R.id.button37)
        assertTrue(toastShown("Please get your location first"))
        giveFix(26.85, 80.95)
        // Once the fix arrives the marker moves to it, and only then does saving with a single
        // address line succeed.
        assertTrue(idleUntil { maps.currentMarker?.position == LatLng(26.85, 80.95) })
        maps.type(R.id.editTextTextPersonName11, "7 Hazratganj")
        maps.click(R.id.button37)
        next(maps, MainActivityBuyer::class.java)
        val buyer = backend.store.users.getValue(session.getId()!!)
        assertEquals(listOf("C", "Meena"), listOf(buyer.category, buyer.name))
        assertEquals("7 Hazratganj", backend.store.address(buyer.id)!!.text)
    }

    @Test
    fun deliveryPersonSignsUpAndGetsTheDeliveryScreen() {
        val form = verifyPhone(R.id.button52, "9988776655", MainActivitySignupDelivery::class.java)
        form.type(R.id.editTextTextPersonName60, "Vikram")
        form.type(R.id.editTextTextPassword60, "secret")
        form.click(R.id.btnSignup60)
        next(form, MainActivityDelivery::class.java)
        assertEquals("D", backend.store.users.getValue(session.getId()!!).category)
    }

    @Test
    fun signUpRefusesARegisteredNumberAndAWrongCode() {
        // The number is registered as a shop, so trying it as a customer is refused before any
        // code is sent: no screen starts and the wait dialog is closed.
        register("+919876543210", "S")
        val taken = phoneAuth(R.id.btnSignupCustomer, "9876543210")
        assertTrue(toastShown("This number is already registered. Please login."))
        assertNull(started(taken))
        assertFalse(taken.alertDialog.isShowing)

        // The same screen is reused with a new number, which goes on to the code screen.
        taken.type(R.id.editTextTextPersonName8, "9123456780")
        taken.click(R.id.button3)
        val otp = next(taken, MainActivityOtpAuth::class.java)
        // Any code other than the logged one is refused, and no session is created.
        otp.type(R.id.editTextTextPersonName9, "12345")
        otp.click(R.id.button33)
        assertTrue(toastShown("Invalid OTP"))
        assertNull(started(otp))
        assertFalse(session.isLoggedIn())

        // With the server down, the wait dialog must still close and nothing may start.
        backend.stop()
        val offline = phoneAuth(R.id.btnSignupSeller, "9000000009")
        assertTrue(idleUntil { !offline.alertDialog.isShowing })
        assertNull(started(offline))
    }

    @Test
    fun mapFallsBackToAFixedPointWhenLocationIsRefusedOrOff() {
        // A customer is logged in with category C so the map screen can be opened directly.
        session.createLoginSesion(register("+919123456780", "C"))
        session.putMainCategory("C")
        val refused = start(MapsActivity::class.java)
        val request = shadowOf(refused).lastRequestedPermission
        // Answers the permission prompt with a denial for every requested permission, after which
        // the marker falls back to 28.7, 77.1.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(idleUntil { refused.currentMarker?.position == LatLng(28.7, 77.1) })

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // With permission granted but both providers off, the map shows a toast and uses the same
        // fallback point.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val off = start(MapsActivity::class.java)
        assertTrue(toastShown("Please Turn on Your device Location"))
        assertTrue(idleUntil { off.currentMarker?.position == LatLng(28.7, 77.1) })
    }

    @Test
    fun loginOpensTheHomeOfTheUsersCategoryAndAWrongPasswordShowsTheServersMessage() {
        // Registers a shop, a customer and a delivery user with numbers ending in 0, 1 and 2. The
        // index later picks both the phone number and the expected home.
        val ids = listOf("S", "C", "D").mapIndexed { i, role -> register("+91900000000$i", role) }
        val main = start(MainActivity::class.java)
        main.click(R.id.buttonLogin)
        // The toast text is the server's message for a wrong password, and the session stays
        // empty.
        val login = logIn(next(main, MainActivityLogin::class.java), "9000000000", "wrong")
        assertTrue(toastShown("Wrong password"))
        assertNull(started(login))
        assertFalse(session.isLoggedIn())

        logIn(login, "9000000000", "secret")
        next(login, MainActivityseller::class.java)
        assertEquals(ids[0], session.getId())
        // Each role's login lands on its own home, and a delivery user reaches
        // MainActivityDelivery1, not the screen shown after sign-up.
        next(logIn(start(MainActivityLogin::class.java), "9000000001", "secret"), MainActivityBuyer::class.java)
        assertEquals(ids[1], session.getId())
        next(logIn(start(MainActivityLogin::class.java), "9000000002", "secret"), MainActivityDelivery1::class.java)
        assertEquals(ids[2], session.getId())
    }

    @Test
    fun forgotPasswordTextOpensItsScreen() {
        val login = start(MainActivityLogin::class.java)
        login.click(R.id.textView148)
        next(login, MainActivityPhoneAuthForget::class.java)
    }

    @Test
    fun relaunchWhileLoggedInRoutesByCategoryAndAnUnknownIdLogsOutButAnOutageDoesNot() {
        val homes = listOf(MainActivityseller::class.java, MainActivityBuyer::class.java, MainActivityDelivery1::class.java)
        // A saved session with a known id sends the start screen straight to that role's home.
        listOf("S", "C", "D").forEachIndexed { i, role ->
            session.createLoginSesion(register("+91900000000$i", role))
            next(start(MainActivity::class.java), homes[i])
        }
        // An id the server does not know logs the user out, and the start screen stays with its
        // login button shown.
        session.createLoginSesion("99")
        val main = start(MainActivity::class.java)
        assertTrue(idleUntil { !session.isLoggedIn() })
        assertNull(started(main))
        assertTrue(start(MainActivity::class.java).view<Button>(R.id.buttonLogin).isShown)

        // A real user with the server stopped keeps the session, and only the connection toast
        // appears.
        session.createLoginSesion(register("+919000000009", "C"))
        backend.stop()
        start(MainActivity::class.java)
        assertTrue(toastShown("No internet connection"))
        assertTrue(session.isLoggedIn())
    }

    @Test
    fun logoutFromEachDrawerClearsTheSessionAndReturnsToTheStartScreen() {
        // Each triple is a home screen, its navigation view and its logout item, and index i also
        // picks the role that is registered.
        val drawers = listOf(
            Triple(MainActivityseller::class.java, R.id.navView7, R.id.logout1),
            Triple(MainActivityBuyer::class.java, R.id.navView, R.id.logout),
            Triple(MainActivityDelivery1::class.java, R.id.navView302, R.id.logout3))
        drawers.forEachIndexed { i, (home, nav, logout) ->
            session.createLoginSesion(register("+91900000000$i", listOf("S", "C", "D")[i]))
            // The sid is set to a value other than the default so the test can see logout reset it
            // to "n".
            session.putSid("7")
            val screen = start(home)
            screen.pick(nav, logout)
            assertFalse(session.isLoggedIn())
            assertNull(session.getId())
            assertEquals("n", session.getSid())
            assertTrue(next(screen, MainActivity::class.java).view<Button>(R.id.buttonLogin).isShown)
        }
    }

    @Test
    fun tutorialScreensButtonsOpenTheirVideos() {
        val tutorials = start(MainActivityTutorials::class.java)
        tutorials.click(R.id.button64)
        val seller = next(tutorials, MainActivityTutorialsSeller::class.java)
        tutorials.click(R.id.button65)
        val buyer = next(tutorials, MainActivityTutorialsBuyer::class.java)
        // Clicks each button in turn and collects the data of the view intent it started, in
        // button order.
        fun links(screen: Activity, vararg buttons: Int) = buttons.map {
            screen.click(it)
            val intent = shadowOf(screen).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            intent.dataString
        }
        val create = "https://youtu.be/HFp9nzufrAo"
        val login = "https://youtu.be/E0T-Yh1IQSA"
        assertEquals(listOf(create, login, "https://youtu.be/-ikWS2UL7m8", "https://youtu.be/UcccpHKTvbk", "https://youtu.be/jYnKIPmhkW4"),
            links(seller, R.id.button68, R.id.button69, R.id.button70, R.id.button71, R.id.button72))
        // The buyer screen's two buttons open the same two videos as the seller screen's first
        // two.
        assertEquals(listOf(create, login), links(buyer, R.id.button66, R.id.button67))
    }

    @Test
    fun sellerAndBuyerHomesSendTheStoredPushToken() {
        start(MainActivity::class.java)
        // Opening the start screen stores a push token in the session, and the test waits for it
        // before any home starts.
        check(idleUntil { session.getToken() != null })
        listOf("S" to MainActivityseller::class.java, "C" to MainActivityBuyer::class.java).forEachIndexed { i, (role, home) ->
            val id = register("+91900000000$i", role)
            session.createLoginSesion(id)
            start(home)
            // Each home sends the stored token, and the test checks it on the backend's user
            // record.
            assertTrue(idleUntil { backend.store.users.getValue(id).token == session.getToken() })
        }
    }

    @Test
    fun detailScreensNothingStartsSaveTheShopAndCustomerLocation() {
        // Permission and a fix exist, but the seller screen still refuses to save until its
        // location button is tapped.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        giveFix(26.85, 80.95)
        val sellerId = register("+919000000000", "S")
        session.createLoginSesion(sellerId)
        val details = start(MainActivityGetDetailsSeller::class.java)
        details.type(R.id.sellerName, "Gupta Dairy")
        // Selection 3 is saved as the store type Dairy.
        details.view<Spinner>(R.id.sellerType).setSelection(3)
        details.type(R.id.sellerAddress, "5 Mall Road")
        details.click(R.id.button22)
        assertTrue(toastShown("Please get your location first"))
        details.click(R.id.button23)
        // textView40 shows the longitude once the location has been read.
        assertTrue(idleUntil { details.view<TextView>(R.id.textView40).text.toString() == "80.95" })
        details.click(R.id.button22)
        next(details, MainActivityseller::class.java)
        // The toast is read after the next screen has started, as the latest toast.
        assertEquals("Address saved", ShadowToast.getTextOfLatestToast())
        val seller = backend.store.users.getValue(sellerId)
        assertEquals(listOf("Gupta Dairy", "Dairy"), listOf(seller.storeName, seller.storeType))
        val shop = backend.store.address(sellerId)!!
        assertEquals(listOf("5 Mall Road", 26.85, 80.95), listOf(shop.text, shop.lat, shop.long))

        val buyerId = register("+919000000001", "C")
        session.createLoginSesion(buyerId)
        val customer = start(MainActivityGetCustomerDetails::class.java)
        customer.click(R.id.buttonSubmit1)
        assertTrue(toastShown("Please get your location first"))
        // Idling the main looper lets the location request finish before the next submit.
        customer.click(R.id.buttonLocation1)
        shadowOf(Looper.getMainLooper()).idle()
        customer.click(R.id.buttonSubmit1)
        // With a location but no address text, submitting is refused and nothing starts.
        assertTrue(toastShown("Enter the address"))
        assertNull(started(customer))
        customer.type(R.id.editTextTextAddress1, "7 Hazratganj")
        customer.click(R.id.buttonSubmit1)
        next(customer, MainActivityBuyer::class.java)
        val home = backend.store.address(buyerId)!!
        assertEquals(listOf("7 Hazratganj", 26.85, 80.95), listOf(home.text, home.lat, home.long))
    }

    @Test
    fun confirmationAndEditAddressScreensNothingStartsLeadOnAsTheirCodeSays() {
        // These screens start with no session or extras, yet their button and drawer items still
        // start the screens checked here.
        val confirm = start(MainActivityOrderConfirmSeller::class.java)
        confirm.click(R.id.button4)
        assertEquals(MainActivityseller::class.java.name, shadowOf(confirm).nextStartedActivity.component?.className)
        val cod = start(MainActivityOrderConfirmationCod::class.java)
        cod.pick(R.id.navView12, R.id.home)
        assertEquals(MainActivityBuyer::class.java.name, shadowOf(cod).nextStartedActivity.component?.className)
        val edit = start(MainActivityEditAddressBuyer::class.java)
        edit.pick(R.id.navView9, R.id.yourAddresses)
        assertEquals(MainActivityAddressBuyer::class.java.name, shadowOf(edit).nextStartedActivity.component?.className)
    }
}
