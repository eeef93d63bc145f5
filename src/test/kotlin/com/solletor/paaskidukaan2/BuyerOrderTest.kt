/*
 * Drives the buyer's screens end to end against the backend. Each test seeds shops, customers,
 * carts or ledger entries through helpers and post calls, logs the buyer in through the session,
 * then starts a screen and reads its list rows and text views. Taps are followed by next or
 * started to check which screen opens, and toastShown or idleUntil wait for replies that arrive
 * later. The session's sid is both written and read in the seller-list and ledger tests, so its
 * value before a tap decides what the assertion proves.
 */
package com.solletor.paaskidukaan2

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class BuyerOrderTest : BuyerTest() {
    /** Ravi Store, linked to Asha, who has 2 Milk at 30 in her cart; the ids of both. */
    private fun milkInCart(): Pair<String, String> {
        val s = shop(1, "Ravi Store")
        val b = customer()
        link(s, b)
        addToCart(b, s, stock(s, "Dairy", "Milk", "30"), "2")
        // Logging in comes last, so screens that callers start read the buyer's id from the
        // session.
        session.createLoginSesion(b)
        return s to b
    }

    @Test
    fun ordersListOpensAnOrdersLines() {
        val (s, b) = milkInCart()
        // Posts orderConfirmCod for this cart so the orders list holds one order, whose total is 2
        // × 30 = 60.
        post("orderConfirmCod", "mid" to b, "sid" to s)
        val orders = start(MainActivityOrdersBuyer::class.java)
        // Reads the first row of the list, expecting exactly one order, which still shows the
        // status New.
        val row = orders.rows(R.id.ordersListView, 1)[0]
        assertEquals("Ravi Store" to "New", row.text(R.id.textView21) to row.text(R.id.textView7))
        check(row.performClick())
        val lines = next(orders, MainActivityOrderItemsBuyer::class.java)
        val line = lines.rows(R.id.listViewOrderDetails, 1)[0]
        // Order header: total 2 × 30 = 60, the shop name, and shop 1's phone with its +91 prefix.
        assertEquals(listOf("Total : 60", "Ravi Store", "Phone : +919800000001"), listOf(R.id.textView46, R.id.textView43, R.id.textView125).map { lines.text(it) })
        // The line price is quantity times unit price (2 × 30 = 60), not the unit price, and the
        // line stays Pending until the shop acts.
        assertEquals(listOf("Milk", "Price: 60", "Quantity: 2", "Pending"), listOf(R.id.textViewItem5, R.id.textViewPrice5, R.id.textViewAvail5, R.id.textView124).map { line.text(it) })
    }

    @Test
    fun offlinePurchasesRecordedByAShopListAndOpen() {
        val s = shop(1, "Ravi Store")
        val b = customer()
        link(s, b)
        stock(s, "Dairy", "Milk", "30")
        // The shop records an offline sale of 3 Milk for the customer, and saving it is what lists
        // it for her.
        post("addItemOfflineOrder", "mid" to s, "cid" to b, "item" to "Milk", "number" to "3")
        post("saveOfflineOrder", "mid" to s, "cid" to b)
        session.createLoginSesion(b)
        val offline = start(MainActivityShowOfflineOrdersBuyer::class.java)
        val row = offline.rows(R.id.showOfflineOrdersBuyer, 1)[0]
        // An offline order lists as Confirmed, while its line reads Completed and its total is 3 ×
        // 30 = 90.
        assertEquals("Ravi Store" to "Confirmed", row.text(R.id.textView21) to row.text(R.id.textView7))
        check(row.performClick())
        val lines = next(offline, MainActivityOrderItemsBuyer::class.java)
        assertEquals("Completed", lines.rows(R.id.listViewOrderDetails, 1)[0].text(R.id.textView124))
        assertEquals("Total : 90", lines.text(R.id.textView46))
    }

    @Test
    fun addressesListAndOneIsDeleted() {
        val b = customer()
        // The second address, 12 Mall Road, is not added here, yet the list is expected to show it
        // after the one just added.
        address(b, "5 Park Street")
        session.createLoginSesion(b)
        val c = open(MainActivityAddressBuyer::class.java)
        val first = c.get()
        val rows = first.rows(R.id.listViewAddress, 2)
        assertEquals(listOf("5 Park Street", "12 Mall Road"), rows.map { it.text(R.id.textView28) })
        // Deletes the first row's address, so a reloaded screen must list only the other one.
        rows[0].tap(R.id.button18)
        assertEquals(true, toastShown("Address deleted"))
        assertEquals("12 Mall Road", c.reloaded(first).rows(R.id.listViewAddress, 1)[0].text(R.id.textView28))
    }

    @Test
    fun yourSellersListSearchAShopByPhoneAndRequestToJoin() {
        val (s, b) = milkInCart()
        // A second shop, not linked to the buyer, which a search by 9800000002 should find.
        val s2 = shop(2, "Gupta Kirana")
        val sellers = start(MainActivityAddedSellerBuyer::class.java)
        val row = sellers.rows(R.id.listViewAddedSeller, 1)[0]
        assertEquals("Ravi Store", row.text(R.id.textView30))
        sellers.click(R.id.button55)
        // The result dialog's textView39 is polled until it shows the found shop's name.
        dialog(R.id.button57, R.id.editTextTextPersonName22 to "9800000002")
        assertEquals(true, idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textView39)?.text == "Gupta Kirana" })
        // Sends the join request, and the shop's request list must then hold the buyer's id as its
        // first entry.
        dialog(R.id.button21)
        assertEquals(true, toastShown("Request sent"))
        assertEquals(b, post("requestSeller", "mid" to s2).getJSONArray("request").getJSONObject(0).getString("id"))
        // Presets sid to "n" so the check below proves that tapping the row wrote this shop's id
        // and did not leave an old value.
        session.putSid("n")
        row.tap(R.id.button19)
        assertEquals(MainActivityShowBalanceBuyer::class.java.name, started(sellers)?.component?.className)
        assertEquals(s, session.getSid())
    }

    @Test
    fun requestsFromShopsListAndOneIsAccepted() {
        val s = shop(1, "Ravi Store")
        val b = customer()
        // The shop sends the request before the buyer logs in, and she sees it once her screen
        // loads.
        post("sendRequestSeller", "mid" to s, "cid" to b)
        session.createLoginSesion(b)
        val c = open(MainActivityRequestBuyer::class.java)
        val first = c.get()
        val row = first.rows(R.id.listViewRequestBuyer, 1)[0]
        assertEquals("Ravi Store", row.text(R.id.textView32))
        row.tap(R.id.button20)
        assertEquals(true, toastShown("Request accepted"))
        // Accepting removes the request from the reloaded list and adds the shop to the buyer's
        // sellers.
        assertEquals(0, c.reloaded(first).rows(R.id.listViewRequestBuyer, 0).size)
        assertEquals(s, post("showSellers", "mid" to b).getJSONArray("sellers").getJSONObject(0).getString("sid"))
    }

    @Test
    fun balancesWithShopsOpenALedgerAndAnOrderFromIt() {
        val (s, b) = milkInCart()
        // This order uses orderConfirmAccount, and the shop confirms it by the orderNo of its
        // first listed order, giving a balance of 60.
        post("orderConfirmAccount", "mid" to b, "sid" to s)
        post("orderConfirm", "mid" to s, "orderNo" to post("showOrders", "mid" to s).getJSONArray("orders").getJSONObject(0).getString("orderNo"))
        // Settling 20 leaves 60 − 20 = 40, which both the balances row and the ledger header must
        // show.
        post("settleBuyerSeller", "mid" to s, "cid" to b, "amount" to "20")
        val balances = start(MainActivityBalanceBuyer::class.java)
        val row = balances.rows(R.id.listVIewBalance, 1)[0]
        assertEquals("Ravi Store" to "Balance: 40", row.text(R.id.textView34) to row.text(R.id.textView35))
        check(row.performClick())
        val ledger = next(balances, MainActivityShowBalanceBuyer::class.java)
        val entries = ledger.rows(R.id.listViewOpenBalance, 2)
        assertEquals("Ravi Store" to "Total Balance: 40", ledger.text(R.id.textView36) to ledger.text(R.id.textView37))
        // The settlement entry, -20, is listed before the order's 60, and only the order entry
        // opens a screen.
        assertEquals(listOf("-20", "60"), entries.map { it.text(R.id.textView42) })
        check(entries[0].performClick())
        assertEquals(true, toastShown("Only orders can be opened."))
        assertNull(started(ledger))
        check(entries[1].performClick())
        val order = next(ledger, MainActivityOrderItemsBuyer::class.java)
        assertEquals(true, idleUntil { order.text(R.id.textView46) == "Total : 60" })
    }

    @Test
    fun accountDetailsShowNameGenderAndPhone() {
        session.createLoginSesion(customer())
        val account = start(MainActivityAccountDetailsBuyer::class.java)
        // Waits for the account reply before checking anything, so gender and phone are read after
        // the name has loaded.
        assertEquals(true, idleUntil { account.text(R.id.name) == "Asha" })
        assertEquals("Female" to "+919700000001", account.text(R.id.gender) to account.text(R.id.address))
    }

    @Test
    fun searchAndLedgerRefuseWhatIsNoShopOrNoOrder() {
        val (s, b) = milkInCart()
        // An unknown number; a shop already added
        val sellers = start(MainActivityAddedSellerBuyer::class.java)
        sellers.rows(R.id.listViewAddedSeller, 1)
        sellers.click(R.id.button55)
        dialog(R.id.button57, R.id.editTextTextPersonName22 to "9123456789")
        // A number that matches no shop gives a toast instead of a result dialog.
        assertEquals(true, toastShown("No shop found with this number"))
        sellers.click(R.id.button55)
        // Shop 1's own number finds the shop that is already linked, and confirming it is refused
        // with Already added.
        dialog(R.id.button57, R.id.editTextTextPersonName22 to "9800000001")
        assertEquals(true, idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textView39)?.text == "Ravi Store" })
        dialog(R.id.button21)
        assertEquals(true, toastShown("Already added"))
        // A ledger entry the shop added by hand is not an order
        post("addAmountBuyerSeller", "mid" to s, "cid" to b, "amount" to "15")
        // The ledger screen takes its shop from the sid, so the sid is set before the screen
        // starts.
        session.putSid(s)
        val ledger = start(MainActivityShowBalanceBuyer::class.java)
        // The hand-added 15 is the ledger's only entry, and it is refused the same way as the
        // settlement above.
        check(ledger.rows(R.id.listViewOpenBalance, 1)[0].performClick())
        assertEquals(true, toastShown("Only orders can be opened."))
        assertNull(started(ledger))
    }
}
