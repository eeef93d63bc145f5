/*
 * Tests a delivery person's handover of an order. An order number and code entered on either
 * delivery screen lead to a map of the buyer's location showing the amount to collect, or else to
 * a toast with the server's refusal. arrange builds the same data before every test through post
 * calls and stores the ids and order number in lateinit fields that the tests and helpers read.
 * assertShowsBuyer waits for the map screen's reply and for the wait dialog to close, then checks
 * the texts, the single marker and the camera target.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class DeliveryJobsTest : AppTest() {
    /**
     * Filled in by arrange before each test; reading one before that throws.
     */
    lateinit var seller: String
    lateinit var buyer: String
    lateinit var item: String
    lateinit var delivery: String
    lateinit var orderNo: String

    /** A shop, Asha at 12 Lake Road, her COD order of 3 x 20 confirmed by the shop, and a delivery person. */
    @Before
    fun arrange() {
        seller = post("addUser", "phone" to "9000000001", "name" to "Ram", "password" to "pw", "storeName" to "Ram Store").getString("id")
        buyer = post("addUserBuyer", "phone" to "9000000002", "name" to "Asha", "password" to "pw").getString("id")
        post("addAddress", "mid" to buyer, "address1" to "12 Lake Road", "lati" to "28.61", "long" to "77.2")
        post("addNewItemInventory", "mid" to seller, "cat" to "Grocery", "item" to "Rice", "avail" to "10", "sellingPrice" to "20")
        // The item's id is read back because cart posts take an id, not a name.
        item = post("showItemInventory", "mid" to seller, "cat" to "Grocery").getJSONArray("item").getJSONObject(0).getString("id")
        orderNo = placeOrder()
        // Confirming here makes the default order deliverable, while placeOrder alone leaves an
        // order unconfirmed.
        post("orderConfirm", "mid" to seller, "orderNo" to orderNo)
        delivery = post("addUserDelivery", "phone" to "9000000003", "name" to "Vijay", "password" to "pw").getString("id")
    }

    /**
     * Puts 3 of the item in the cart and orders it, then returns the orderNo of the shop's first
     * listed order. A second call returns its own order only if the newest order is listed first.
     */
    private fun placeOrder(by: String = buyer): String {
        post("addItemCart", "mid" to by, "sid" to seller, "id" to item, "avail" to "3")
        post("orderConfirmCod", "mid" to by, "sid" to seller)
        return post("showOrders", "mid" to seller).getJSONArray("orders").getJSONObject(0).getString("orderNo")
    }

    /**
     * The handover code the shop sees for an order.
     */
    private fun code(no: String = orderNo) = post("showOrderDetailsSeller", "mid" to seller, "orderId" to no).getString("code")

    private fun text(a: Activity, id: Int) = a.view<TextView>(id).text.toString()

    private fun dialogShown() = ShadowDialog.getLatestDialog().isShowing

    /** Waits for the map screen's reply, then checks buyer, address and the marker the camera is on. */
    private fun assertShowsBuyer(map: MapsActivityBuyerLocation) {
        // Waits for the name and the closed dialog together, so later checks read the finished
        // screen.
        assertTrue(idleUntil { text(map, R.id.textView133) == "Asha" && !dialogShown() })
        assertEquals("12 Lake Road", text(map, R.id.textView134))
        var google: GoogleMap? = null
        (map.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { google = it }
        assertTrue(idleUntil { google != null })
        val marker = google!!.markers.single()
        assertEquals(LatLng(28.61, 77.2), marker.position)
        assertEquals("Asha Location", marker.title)
        // The camera must be centred on the buyer's marker, not merely show it.
        assertEquals(LatLng(28.61, 77.2), google!!.cameraPosition.target)
    }

    @Test
    fun homeTakesTheNumberAndCodeOnTheSellersBillToTheMapWithTheAmountToCollect() {
        session.createLoginSesion(seller)
        // The bill screen reads the order and the buyer from the session, so these are set before
        // it starts.
        session.createOrderSesion(orderNo)
        session.putSid(buyer)
        val bill = start(MainActivityorderItemsSeller::class.java)
        // The code text fills in only after the reply arrives, so the test waits for it.
        assertTrue(idleUntil { text(bill, R.id.textView142).isNotEmpty() })

        session.createLoginSesion(delivery)
        val home = start(MainActivityDelivery1::class.java)
        // Copies the number and code from the bill's text views, which proves the bill shows what
        // the handover accepts.
        home.type(R.id.editTextTextPersonName20, text(bill, R.id.textView140))
        home.type(R.id.editTextTextPersonName21, text(bill, R.id.textView142))
        home.click(R.id.button53)
        val map = next(home, MapsActivityBuyerLocation::class.java)
        assertFalse(home.alertDialog.isShowing)
        assertShowsBuyer(map)
        // 3 × 20 = 60 to collect.
        assertEquals("Amount: 60", text(map, R.id.textView144))
    }

    @Test
    fun screenAfterSignupHandsOverTheOrderToo() {
        session.createLoginSesion(delivery)
        val screen = start(MainActivityDelivery::class.java)
        screen.type(R.id.editTextTextPersonName19, orderNo)
        screen.type(R.id.editTextTextPersonName18, code())
        screen.click(R.id.btnSignup660)
        val map = next(screen, MapsActivityBuyerLocation::class.java)
        assertShowsBuyer(map)
        assertEquals("Amount: 60", text(map, R.id.textView144))
        assertFalse(screen.alertDialog.isShowing)
    }

    @Test
    fun directionsNavigateToTheBuyerOnATwoWheeler() {
        session.createLoginSesion(delivery)
        session.putSid(buyer)
        // Started directly with the buyer in the sid, the map needs no handover.
        val map = start(MapsActivityBuyerLocation::class.java)
        assertShowsBuyer(map)
        map.click(R.id.button51)
        val intent = started(map)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Navigation targets the buyer's saved coordinates with mode l and is addressed to the
        // Google Maps package.
        assertEquals("google.navigation:q=28.61,77.2&mode=l", intent.data.toString())
        assertEquals("com.google.android.apps.maps", intent.`package`)
    }

    @Test
    fun mapWithoutAConnectionSaysSoAndClosesItsWaitDialog() {
        session.createLoginSesion(delivery)
        session.putSid(buyer)
        backend.stop()
        val map = start(MapsActivityBuyerLocation::class.java)
        assertTrue(toastShown("No internet connection"))
        assertFalse(map.alertDialog.isShowing)
    }

    @Test
    fun refusedHandOversShowTheServersMessageAndStayOnTheScreen() {
        val other = post("addUserDelivery", "phone" to "9000000004", "name" to "Mohan", "password" to "pw").getString("id")
        val ravi = post("addUserBuyer", "phone" to "9000000005", "name" to "Ravi", "password" to "pw").getString("id")
        post("addAddress", "mid" to ravi, "address1" to "4 Hill Street", "lati" to "28.7", "long" to "77.1")
        // A second buyer's order, which the shop never confirms.
        val unconfirmed = placeOrder(ravi)
        session.createLoginSesion(delivery)
        val home = start(MainActivityDelivery1::class.java)
        fun deliver(no: String, code: String, message: String) {
            home.type(R.id.editTextTextPersonName20, no)
            home.type(R.id.editTextTextPersonName21, code)
            home.click(R.id.button53)
            assertTrue(message, toastShown(message))
            assertFalse(home.alertDialog.isShowing)
            assertNull(started(home))
        }
        val right = code()
        // Picks a code that surely differs from the right one.
        deliver(orderNo, if (right == "0000") "0001" else "0000", "Wrong code")
        deliver("999", right, "No order with this number")
        deliver(unconfirmed, code(unconfirmed), "The shop has not confirmed this order yet")
        // Another delivery person delivers the order first, so the same handover is then refused.
        post("orderDeliver", "mid" to other, "orderNo" to orderNo, "code" to right)
        deliver(orderNo, right, "This order was already delivered")
        backend.stop()
        // With the server stopped, the toast is the connection message and the dialog still
        // closes.
        deliver(orderNo, right, "No internet connection")
    }

    @Test
    fun screenAfterSignupShowsTheServersRefusal() {
        session.createLoginSesion(delivery)
        val screen = start(MainActivityDelivery::class.java)
        screen.type(R.id.editTextTextPersonName19, orderNo)
        // A code that is not digits at all gets the same Wrong code refusal.
        screen.type(R.id.editTextTextPersonName18, "x")
        screen.click(R.id.btnSignup660)
        assertTrue(toastShown("Wrong code"))
        assertFalse(screen.alertDialog.isShowing)
        assertNull(started(screen))
    }
}
