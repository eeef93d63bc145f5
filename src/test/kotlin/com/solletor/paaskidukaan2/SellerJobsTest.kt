/*
 * Runs the seller's everyday screens against a fixture shop that is built through the backend
 * before each test. The screens covered are order confirmation into a bill, the bill's PDF and
 * printing, delivery maps, online and walk-in histories, the buyer list, requests, balances,
 * ledgers, account details, walk-in orders and analytics. SellerTest builds the data with post
 * calls, logs the seller in, and offers helpers that place orders and read screens. Where a screen
 * takes its order or customer from the session, a test puts those values there first, then starts
 * the screen and checks toasts, rows and fields. All amounts follow the fixture prices: Rice at 20
 * and Dal at 100.
 */
package com.solletor.paaskidukaan2

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.CancellationSignal
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Helpers of the seller's tests: Ram Store (at Main Bazar) with Rice (10 at cost 15, sold at 20) and
 * Dal (5 at 80, sold at 100) under Grocery, and Asha of 12 Lake Road, one of its buyers; the seller
 * is logged in.
 */
abstract class SellerTest : AppTest() {
    /**
     * The id the backend returns for the seller's account; arrangeShop sets it before any test
     * body runs.
     */
    lateinit var seller: String
    /**
     * The id of the fixture buyer, who is linked to the shop by a request that the seller accepts.
     */
    lateinit var buyer: String

    @Before
    fun arrangeShop() {
        // The seller is created first because every later call refers to its id. Its store name
        // reappears on bills and on the buyer-side lists.
        seller = post("addUser", "phone" to "9000000001", "name" to "Ram", "gender" to "Male", "password" to "pw", "storeName" to "Ram Store").getString("id")
        post("addAddress", "mid" to seller, "address1" to "Main Bazar", "lati" to "28.6", "long" to "77.1")
        buyer = customer("9000000002", "Asha")
        post("addAddress", "mid" to buyer, "address1" to "12 Lake Road", "lati" to "28.61", "long" to "77.2")
        // The buyer's request followed by the seller's acceptance links the two. The buyer list,
        // balance and order tests all rely on that link.
        post("sendRequestBuyer", "mid" to buyer, "sid" to seller)
        post("acceptRequestSeller", "mid" to seller, "cid" to buyer)
        // Both items go under Grocery. With costs of 15 and 80 and prices of 20 and 100, the
        // profit per unit is 5 for Rice and 20 for Dal.
        post("addNewItemInventory", "mid" to seller, "cat" to "Grocery", "item" to "Rice", "avail" to "10", "costPrice" to "15", "sellingPrice" to "20")
        post("addNewItemInventory", "mid" to seller, "cat" to "Grocery", "item" to "Dal", "avail" to "5", "costPrice" to "80", "sellingPrice" to "100")
        // Logging in comes last, so any screen a test opens sees the seller's session.
        session.createLoginSesion(seller)
    }

    /**
     * Registers a customer account and returns its id. The new customer is not linked to the shop.
     */
    fun customer(phone: String, name: String) = post("addUserBuyer", "phone" to phone, "name" to name, "password" to "pw").getString("id")

    /**
     * Looks up an item's id by name in the seller's Grocery list. A name that is not there makes
     * first throw NoSuchElementException.
     */
    fun itemId(name: String) = post("showItemInventory", "mid" to seller, "cat" to "Grocery").getJSONArray("item")
        .let { a -> (0 until a.length()).map { a.getJSONObject(it) }.first { it.getString("item") == name }.getString("id") }

    /** Asha orders the [lines] (paying "Cod" or on "Account"); returns the order's number. */
    fun order(vararg lines: Pair<String, Int>, payment: String = "Cod"): String {
        // Each line goes into the buyer's cart by item id. The confirming call is orderConfirm
        // followed by payment, so the default Cod posts to orderConfirmCod.
        for ((item, n) in lines) post("addItemCart", "mid" to buyer, "sid" to seller, "id" to itemId(item), "avail" to "$n")
        post("orderConfirm$payment", "mid" to buyer, "sid" to seller)
        // The number returned is that of the first entry in the seller's order list.
        return post("showOrders", "mid" to seller).getJSONArray("orders").getJSONObject(0).getString("orderNo")
    }

    /** A walk-in order of [lines] recorded for the customer [cid]. */
    fun offlineOrder(cid: String, vararg lines: Pair<String, Int>) {
        // Walk-in lines name the item rather than giving its id. Saving then posts the collected
        // lines for that customer.
        for ((item, n) in lines) post("addItemOfflineOrder", "mid" to seller, "cid" to cid, "item" to item, "number" to "$n")
        post("saveOfflineOrder", "mid" to seller, "cid" to cid)
    }

    /**
     * Reads the text of each id in turn. An id that is absent from the view fails with an
     * exception rather than yielding null.
     */
    fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    /**
     * Searches from the window's decor view, so an id anywhere on the screen can be read.
     */
    fun Activity.texts(vararg ids: Int) = window.decorView.texts(*ids)

    /**
     * The text of the latest toast, or null if no toast has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Waits for the map screen's reply and the marker the camera is on at Asha's home. */
    fun assertShowsAsha(map: MapsActivityBuyerLocation) {
        // Waits until the name is shown and the wait dialog has gone, so the address is read only
        // after the reply has arrived.
        assertTrue(idleUntil { map.texts(R.id.textView133)[0] == "Asha" && !waiting() })
        assertEquals("12 Lake Road", map.texts(R.id.textView134)[0])
        var google: GoogleMap? = null
        (map.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { google = it }
        assertTrue(idleUntil { google != null })
        // single requires exactly one marker. The camera target must equal the buyer's stored
        // coordinates, 28.61 and 77.2.
        assertEquals("Asha Location", google!!.markers.single().title)
        assertEquals(LatLng(28.61, 77.2), google.cameraPosition.target)
    }
}

/**
 * Each test starts from SellerTest's fixture and adds its own orders, customers or session values
 * before it opens a screen.
 */
class SellerJobsTest : SellerTest() {
    /** The bill of a confirmed COD order of 3 Rice and a Dal the shop removed, as the confirm screen opens it. */
    private fun confirmedBill(): MainActivityorderItemsSeller {
        // 3 Rice at 20 make 60. Dal is cancelled by the shop before confirming, so the bill lists
        // Dal as cancelled and totals 60.
        val no = order("Rice" to 3, "Dal" to 1)
        post("cancelItem", "orderNo" to no, "item" to "Dal")
        // The confirm reply supplies the customer id, order id and time that the bill screen reads
        // from the session. The O put into the session shows up in the invoice number O-1 that the
        // PDF test checks.
        val reply = post("orderConfirm", "mid" to seller, "orderNo" to no)
        session.putSid(reply.getString("cid"))
        session.putOrderId(reply.getString("orderId"))
        session.putOnOff("O")
        session.putTime(reply.getString("time"))
        session.createOrderSesion(no)
        // The bill has two rows: Rice, completed, and Dal, cancelled.
        return start(MainActivityorderItemsSeller::class.java).also { it.rows(R.id.listViewOrderItemsSeller, 2) }
    }

    @Test
    fun homeListsTheNewOrderWhoseUnavailableItemIsRemovedBeforeConfirmingItIntoTheBill() {
        // A first order of 2 Rice on account, worth 40, is confirmed and then 10 of it is settled.
        // Those numbers match the 30 and 40 on the dashboard, while the second order stays new.
        post("orderConfirm", "mid" to seller, "orderNo" to order("Rice" to 2, payment = "Account"))
        post("settleBuyerSeller", "mid" to seller, "cid" to buyer, "amount" to "10")
        val no = order("Rice" to 3, "Dal" to 1)
        val home = start(MainActivityseller::class.java)
        val row = home.rows(R.id.listViewOrder, 1).single()
        assertEquals(listOf("1", "30", "40"), home.texts(R.id.textView24, R.id.textView150, R.id.textView152))
        // The amount of 160 is 3 Rice at 20 plus one Dal at 100.
        assertEquals(listOf("Asha", "Payment: COD", "Amount: 160"), row.texts(R.id.textViewCName, R.id.textViewNoItems, R.id.textViewCost))

        row.performClick()
        val screen = follow(home, MainActivityCompleteOrderSeller::class.java)
        val lines = screen.get().rows(R.id.listViewItems, 2)
        assertEquals(listOf("Customer: Asha", "Address: 12 Lake Road", "Total: 160"), screen.get().texts(R.id.textViewCName1, R.id.textViewAddress, R.id.textView8))
        assertEquals(listOf("Dal: 1", "Price: 100"), lines[1].texts(R.id.textView3, R.id.textView9))
        // Removing Dal leaves only the 3 Rice, so both the line price and the total drop to 60.
        lines[1].tap(R.id.floatingActionButton)
        val order = screen.reloaded(screen.get())
        assertEquals("Dal removed from the order", toast())
        assertEquals(listOf("Rice: 3", "Price: 60"), order.rows(R.id.listViewItems, 1)[0].texts(R.id.textView3, R.id.textView9))
        assertEquals("Total: 60", order.texts(R.id.textView8)[0])

        // Confirming opens the bill and finishes the order screen.
        order.click(R.id.button2)
        val bill = next(order, MainActivityorderItemsSeller::class.java)
        assertEquals("Order confirmed", toast())
        assertTrue(order.isFinishing)
        val billLines = bill.rows(R.id.listViewOrderItemsSeller, 2)
        assertEquals(listOf("Asha", "Phone: 9000000002", "address: 12 Lake Road", "Total : 60", no),
            bill.texts(R.id.textView26, R.id.textView122, R.id.textView123, R.id.textView73, R.id.textView140))
        // The four-digit value and the time are checked by their pattern rather than by an exact
        // value.
        assertTrue(bill.texts(R.id.textView142)[0].matches(Regex("\\d{4}")))
        assertTrue(bill.texts(R.id.textView143)[0].startsWith("Time: "))
        assertEquals(listOf("Rice", "Price: 60", "Quantity: 3", "Completed"), billLines[0].texts(R.id.textViewItem5, R.id.textViewPrice5, R.id.textViewAvail5, R.id.textView124))
        // The cancelled Dal stays on the bill, marked Cancelled, and no price is checked for it.
        assertEquals(listOf("Dal", "Cancelled"), billLines[1].texts(R.id.textViewItem5, R.id.textView124))
    }

    @Test
    fun billIsSavedAsPdfWithItsCompletedLinesAndHandedToPrinting() {
        val bill = confirmedBill()
        // Granting storage permission up front lets the print button write the file straight away
        // instead of asking first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        bill.click(R.id.button60)
        // The file is saved to the app's external Documents folder under the fixed name bill.pdf.
        val path = bill.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString() + "/bill.pdf"
        assertEquals("bill.pdf\nis saved to\n$path", toast())
        val text = PdfTextExtractor.getTextFromPage(PdfReader(path), 1)
        // The first page is read back with iText. It must hold the header, the store, the
        // customer, invoice number O-1 and the completed Rice line, but not the cancelled Dal.
        for (part in listOf("Digital Dukaan", "Ram Store", "Customer: Asha", "Invoice No.: O-1", "Rice", "Quantity: 3", "Total : 60"))
            assertTrue("$part in $text", part in text)
        assertFalse("Dal" in text)

        // Robolectric's PrintManager keeps no jobs: the framework's calls on the adapter, as the app hands it over
        val adapter = PDFDocumentAdapter(bill, path)
        // onLayout is called with no previous attributes and no extras, as on a first layout, and
        // the callback records the document info.
        var info: PrintDocumentInfo? = null
        adapter.onLayout(null, PrintAttributes.Builder().build(), CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(i: PrintDocumentInfo, changed: Boolean) { info = i }
        }, null)
        assertEquals("bill.pdf", info!!.name)
        // onWrite copies the bill into this temporary file through a read-write descriptor.
        val printed = File.createTempFile("print", ".pdf")
        var pages: Array<out PageRange>? = null
        val destination = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE)
        adapter.onWrite(arrayOf(PageRange.ALL_PAGES), destination, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
            override fun onWriteFinished(p: Array<out PageRange>) { pages = p }
        })
        runCatching { destination.close() } // the adapter closed the descriptor; Robolectric cannot release it without --add-opens java.io
        // The adapter must report all pages as written, and the written bytes must equal the saved
        // PDF's bytes exactly.
        assertArrayEquals(arrayOf(PageRange.ALL_PAGES), pages)
        assertArrayEquals(File(path).readBytes(), printed.readBytes())
    }

    @Test
    fun deliverShowsTheBuyersHomeOnTheMap() {
        val bill = confirmedBill()
        // button54 is the deliver button. The online buyer has an address, so the map screen opens
        // on the buyer's home.
        bill.click(R.id.button54)
        assertShowsAsha(next(bill, MapsActivityBuyerLocation::class.java))
    }

    @Test
    fun historiesListOnlineAndWalkInOrdersEachOpeningItsBillAndAWalkInHasNoAddress() {
        // Sets up one confirmed online order of 3 Rice, worth 60. It also adds a walk-in order of
        // 2 Dal, worth 200, for a second customer who is linked to the shop by phone number.
        post("orderConfirm", "mid" to seller, "orderNo" to order("Rice" to 3))
        val walkIn = customer("9000000009", "Ravi")
        post("addOfflineBuyer", "mid" to seller, "buyer" to "9000000009")
        offlineOrder(walkIn, "Dal" to 2)

        val online = start(MainActivityOrdersSeller::class.java)
        val row = online.rows(R.id.listViewOrdersSeller, 1).single()
        assertEquals(listOf("Asha", "Confirmed"), row.texts(R.id.textView21, R.id.textView7))
        // The order time is checked only by its hh:mm shape.
        assertTrue(row.texts(R.id.textView23)[0].matches(Regex("Time: \\d\\d:\\d\\d")))
        row.performClick()
        val onlineBill = next(online, MainActivityorderItemsSeller::class.java)
        onlineBill.rows(R.id.listViewOrderItemsSeller, 1)
        assertEquals(listOf("Asha", "Total : 60"), onlineBill.texts(R.id.textView26, R.id.textView73))

        val offline = start(MainActivityShowOfflineOrders::class.java)
        val walkInRow = offline.rows(R.id.offline_orders, 1).single()
        assertEquals(listOf("Ravi", "Confirmed"), walkInRow.texts(R.id.textView21, R.id.textView7))
        walkInRow.performClick()
        val bill = next(offline, MainActivityorderItemsSeller::class.java)
        bill.rows(R.id.listViewOrderItemsSeller, 1)
        assertEquals(listOf("Ravi", "Total : 200"), bill.texts(R.id.textView26, R.id.textView73))
        // The walk-in customer has no stored address, so deliver shows a toast and starts no
        // screen.
        bill.click(R.id.button54)
        assertTrue(toastShown("Address is not available"))
        assertNull(started(bill))
    }

    @Test
    fun yourBuyersListsAshaWhoseRowLocatesHerAndWhoseBalanceButtonOpensHerLedger() {
        val buyers = start(MainActivityAddedBuyerSeller::class.java)
        val row = buyers.rows(R.id.listViewAddedBuyer, 1).single()
        assertEquals("Asha", row.texts(R.id.textView30)[0])
        // button19 on a row opens the balance ledger screen; only the class of the started intent
        // is checked.
        row.tap(R.id.button19)
        assertEquals(MainActivityShowBalanceSeller::class.java.name, shadowOf(buyers).nextStartedActivity.component?.className)
        // Tapping the row itself opens the map on the buyer's home.
        row.performClick()
        assertShowsAsha(next(buyers, MapsActivityBuyerLocation::class.java))
    }

    @Test
    fun searchInvitesARegisteredCustomerAndAddCustomerLinksAPhoneNumber() {
        val bina = customer("9000000003", "Bina")
        val screen = open(MainActivityAddedBuyerSeller::class.java)
        val buyers = screen.get()
        buyers.rows(R.id.listViewAddedBuyer, 1)
        // button56 opens the search dialog. The customer, who is registered but not yet linked,
        // appears in textView39 once the lookup replies, and button21 then sends the request.
        buyers.click(R.id.button56)
        dialog(R.id.button57, R.id.editTextTextPersonName22 to "9000000003")
        assertTrue(idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textView39)?.text?.toString() == "Bina" })
        dialog(R.id.button21)
        assertTrue(toastShown("Request sent"))
        // The backend then lists a request for that customer, whose text is the store name.
        assertEquals("Ram Store", post("requestBuyer", "mid" to bina).getJSONArray("request").getJSONObject(0).getString("request"))

        // button48 links a bare phone number as a customer. It then appears as the second buyer
        // row, shown under the number itself.
        buyers.click(R.id.button48)
        dialog(R.id.button106, R.id.editTextTextPersonName102 to "9000000004")
        val added = screen.reloaded(buyers)
        assertEquals("Customer added", toast())
        assertEquals(listOf("Asha", "9000000004"), added.rows(R.id.listViewAddedBuyer, 2).map { it.texts(R.id.textView30)[0] })
    }

    @Test
    fun requestsListACustomersRequestWhichAcceptingAddsHerToTheBuyers() {
        val bina = customer("9000000003", "Bina")
        // The new customer's request to the shop is made through the backend before the screen
        // opens.
        post("sendRequestBuyer", "mid" to bina, "sid" to seller)
        val screen = open(MainActivityRequestSeller::class.java)
        val row = screen.get().rows(R.id.listVIewRequestSeller, 1).single()
        assertEquals("Bina, 9000000003", row.texts(R.id.textView32)[0])
        row.tap(R.id.button20)
        // Accepting the request empties the request list. The customer then becomes the second
        // entry in the seller's buyer list, after the fixture buyer.
        screen.reloaded(screen.get()).rows(R.id.listVIewRequestSeller, 0)
        assertEquals("Request accepted", toast())
        assertEquals(bina, post("showAddedBuyer", "mid" to seller).getJSONArray("buyer").getJSONObject(1).getString("cid"))
    }

    @Test
    fun balancesListWhatEachBuyerOwesWhichSettleLowersAndAddRaises() {
        // 3 Rice on account make a balance of 60. Settling 20 leaves 40, and adding 5 makes 45;
        // the same dialog button, button34, submits both changes.
        post("orderConfirm", "mid" to seller, "orderNo" to order("Rice" to 3, payment = "Account"))
        val screen = open(MainActivityBalanceSeller::class.java)
        var balances = screen.get()
        val row = balances.rows(R.id.listVIewBalanceSeller, 1).single()
        assertEquals(listOf("Asha", "Balance: 60"), row.texts(R.id.textView74, R.id.textView75))
        row.tap(R.id.button15)
        dialog(R.id.button34, R.id.editTextTextPersonName10 to "20")
        balances = screen.reloaded(balances)
        assertEquals("Payment recorded", toast())
        val settled = balances.rows(R.id.listVIewBalanceSeller, 1).single()
        assertEquals("Balance: 40", settled.texts(R.id.textView75)[0])
        settled.tap(R.id.button49)
        dialog(R.id.button34, R.id.editTextTextPersonName10 to "5")
        balances = screen.reloaded(balances)
        assertEquals("Amount added", toast())
        val added = balances.rows(R.id.listVIewBalanceSeller, 1).single()
        assertEquals("Balance: 45", added.texts(R.id.textView75)[0])
        added.performClick()
        assertEquals(MainActivityShowBalanceSeller::class.java.name, started(balances)?.component?.className)
    }

    @Test
    fun aBuyersLedgerListsHerEntriesOpensAnOrderFromItAndSettles() {
        val no = order("Rice" to 3, payment = "Account")
        post("orderConfirm", "mid" to seller, "orderNo" to no)
        post("settleBuyerSeller", "mid" to seller, "cid" to buyer, "amount" to "20")
        // The ledger screen reads its customer from the sid in the session.
        session.putSid(buyer)
        val screen = open(MainActivityShowBalanceSeller::class.java)
        var ledger = screen.get()
        val entries = ledger.rows(R.id.listViewShowBalanceSeller, 2)
        assertEquals(listOf("Asha", "Total Balance: 40"), ledger.texts(R.id.textView57, R.id.textView58))
        // The ledger's entries are the -20 settlement, listed first, and the 60 order, giving a
        // balance of 40.
        assertEquals(listOf("-20", "60"), entries.map { it.texts(R.id.textView42)[0] })
        entries[0].performClick()
        // Only an order entry opens a bill; the settlement entry only shows a toast.
        assertEquals("Only orders can be opened.", toast())
        entries[1].performClick()
        val bill = next(ledger, MainActivityorderItemsSeller::class.java)
        bill.rows(R.id.listViewOrderItemsSeller, 1)
        assertEquals(listOf(no, "Total : 60"), bill.texts(R.id.textView140, R.id.textView73))

        // Settling 15 from the ledger brings 40 down to 25 and adds a third entry.
        ledger.click(R.id.button36)
        dialog(R.id.button34, R.id.editTextTextPersonName10 to "15")
        ledger = screen.reloaded(ledger)
        assertEquals("Total Balance: 25", ledger.texts(R.id.textView58)[0])
        assertEquals(3, ledger.rows(R.id.listViewShowBalanceSeller).size)
    }

    @Test
    fun accountDetailsShowTheShopAndAScreenLeftWhileLoadingNeitherWaitsNorLoads() {
        val account = start(MainActivityAccountDetailsSeller::class.java)
        // idleUntil waits for the reply, so by then the fields are filled and the wait dialog is
        // closed.
        assertTrue(idleUntil { !waiting() })
        assertEquals(listOf("Ram Store", "Ram", "Male", "9000000001", "Main Bazar"),
            account.texts(R.id.storeName, R.id.name, R.id.gender, R.id.phone, R.id.address102))

        // A second screen is taken through pause, stop and destroy right after it is created,
        // while its load is still outstanding.
        val left = open(MainActivityAccountDetailsSeller::class.java).pause().stop().destroy().get()
        // Destroying the screen must close the wait dialog at once.
        assertFalse(waiting())
        // Twenty rounds of 100 ms of looper time plus 20 ms of real sleep give any background
        // reply time to arrive and post back. The name must still be empty afterwards, so a reply
        // that comes after destroy changes nothing.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        assertEquals("", left.texts(R.id.name)[0])
    }

    @Test
    fun anOfflineOrderIsBuiltForABuyerSavedAndListedForTheShopAndTheBuyer() {
        // With no customer chosen, the screen lists buyers to pick from. Picking one names that
        // buyer in textView153 and hides the list.
        val screen = open(MainActivityOfflineOrderSeller::class.java)
        var order = screen.get()
        val pick = order.rows(R.id.listViewBuyerOffline, 1).single()
        assertEquals("Asha", pick.texts(R.id.button44)[0])
        pick.tap(R.id.button44)
        order = screen.reloaded(order)
        assertEquals("Asha", order.texts(R.id.textView153)[0])
        assertEquals(View.GONE, order.view<View>(R.id.listViewBuyerOffline).visibility)
        // The lowercase name rice is accepted as the inventory's Rice.
        order.type(R.id.editTextTextPersonName338, "rice")
        order.type(R.id.editTextTextPersonName339, "2")
        order.click(R.id.button128)
        order = screen.reloaded(order)
        assertEquals("Rice added", toast())
        val line = order.rows(R.id.listViewItemsOffline, 1).single()
        // 2 Rice at 20 give 40, and the quantity is shown on the row's button.
        assertEquals(listOf("Rice", "Amount: 40", "2"), line.texts(R.id.textViewItem3, R.id.textViewPrice7, R.id.button))
        // button11 raises the quantity to 3, which raises the amount to 60.
        line.tap(R.id.button11)
        order = screen.reloaded(order)
        assertEquals(listOf("Amount: 60", "3"), order.rows(R.id.listViewItemsOffline, 1)[0].texts(R.id.textViewPrice7, R.id.button))
        // Saving returns the screen to its buyer list. The order then appears in the shop's
        // walk-in history and on the buyer's side under the store name.
        order.click(R.id.button129)
        order = screen.reloaded(order)
        assertEquals("Order saved", toast())
        order.rows(R.id.listViewBuyerOffline, 1)

        val shop = start(MainActivityShowOfflineOrders::class.java)
        assertEquals(listOf("Asha", "Confirmed"), shop.rows(R.id.offline_orders, 1)[0].texts(R.id.textView21, R.id.textView7))
        // Switching the login session to the buyer lets the buyer-side screen list that buyer's
        // walk-in orders.
        session.createLoginSesion(buyer)
        val mine = start(MainActivityShowOfflineOrdersBuyer::class.java)
        assertEquals(listOf("Ram Store", "Confirmed"), mine.rows(R.id.showOfflineOrdersBuyer, 1)[0].texts(R.id.textView21, R.id.textView7))
    }

    @Test
    fun analyticsListsTheSoldOrdersNewestFirstWithTheirProfit() {
        // The orders are a confirmed online order of 3 Rice (amount 60, profit 3 × 5 = 15), a
        // walk-in Dal (amount 100, profit 100 − 80 = 20) and an unconfirmed Rice order on account.
        // Only two rows are listed, with the walk-in order first as the newer one.
        post("orderConfirm", "mid" to seller, "orderNo" to order("Rice" to 3))
        offlineOrder(buyer, "Dal" to 1)
        order("Rice" to 1, payment = "Account")
        val analytics = start(MainActivityAnalyticsSeller::class.java)
        val lines = analytics.rows(R.id.listViewAnalysis, 2)
        assertEquals(listOf("Asha", "Profit: 20", "Amount: 100"), lines[0].texts(R.id.textViewCName, R.id.textViewNoItems, R.id.textViewCost))
        assertEquals(listOf("Asha", "Profit: 15", "Amount: 60"), lines[1].texts(R.id.textViewCName, R.id.textViewNoItems, R.id.textViewCost))
    }

    @Test
    fun anOrderNoLongerNewCanNeitherBeChangedNorConfirmed() {
        // A Dal order on account is confirmed, so it is no longer new and its lines cannot be
        // removed.
        val sold = order("Dal" to 1, payment = "Account")
        post("orderConfirm", "mid" to seller, "orderNo" to sold)
        session.createOrderSesion(sold)
        val soldScreen = start(MainActivityCompleteOrderSeller::class.java)
        soldScreen.rows(R.id.listViewItems, 1)[0].tap(R.id.floatingActionButton)
        assertTrue(toastShown("Only new orders can be changed"))

        // This is a new order of 3 Rice alone. Removing its only line leaves no rows and a total
        // of 0.
        session.createOrderSesion(order("Rice" to 3))
        val screen = open(MainActivityCompleteOrderSeller::class.java)
        screen.get().rows(R.id.listViewItems, 1)[0].tap(R.id.floatingActionButton)
        val emptied = screen.reloaded(screen.get())
        assertEquals(listOf(0, "Total: 0"), listOf(emptied.rows(R.id.listViewItems).size, emptied.texts(R.id.textView8)[0]))
        // Confirming the emptied order is refused as already cancelled. No screen is started, and
        // the backend reports no orders left.
        emptied.click(R.id.button2)
        assertTrue(toastShown("This order is already cancelled"))
        assertNull(started(emptied))
        assertEquals("0", post("showOrders", "mid" to seller).getString("no_orders"))
    }

    @Test
    fun printingWithoutStoragePermissionAsksForItAndSavesNothingWhenDenied() {
        val bill = confirmedBill()
        // Without the permission, printing first requests write access to storage. A denial shows
        // a toast and no file is written.
        bill.click(R.id.button60)
        val asked = shadowOf(bill).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions)
        // The permission result is delivered by calling the handler directly, with the request
        // code the screen used.
        bill.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission denied...!", toast())
        assertFalse(File(bill.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "bill.pdf").exists())
    }

    @Test
    fun emptyHistoryAndDashboardShowNothingWithoutLeavingTheWaitDialogUp() {
        // With no orders, all three dashboard counts are 0, and the wait dialog must still close.
        val home = start(MainActivityseller::class.java)
        assertTrue(idleUntil { !waiting() })
        assertEquals(listOf("0", "0", "0"), home.texts(R.id.textView24, R.id.textView150, R.id.textView152))
        start(MainActivityOrdersSeller::class.java)
        // The history screen reports that there are no orders and closes its own wait dialog too.
        assertTrue(toastShown("No orders yet") && idleUntil { !waiting() })
    }

    @Test
    fun buyerSearchAddAndLocateRefuseNumbersAndCustomersTheyCannotServe() {
        val screen = open(MainActivityAddedBuyerSeller::class.java)
        val buyers = screen.get()
        buyers.rows(R.id.listViewAddedBuyer, 1)
        // Search refuses an unknown number and also a number that is already linked.
        for ((phone, message) in listOf("9000000077" to "No customer found with this number", "9000000002" to "Already in your buyers")) {
            buyers.click(R.id.button56)
            dialog(R.id.button57, R.id.editTextTextPersonName22 to phone)
            assertTrue(message, toastShown(message))
        }
        // Adding refuses a short number, the seller's own number as not belonging to a customer,
        // and a buyer who is already linked. After these attempts the backend still lists exactly
        // one buyer.
        for ((phone, message) in listOf("12345" to "Enter a 10-digit phone number", "9000000001" to "This number does not belong to a customer", "9000000002" to "Already in your buyers")) {
            buyers.click(R.id.button48)
            dialog(R.id.button106, R.id.editTextTextPersonName102 to phone)
            assertTrue(message, toastShown(message))
        }
        assertEquals(1, post("showAddedBuyer", "mid" to seller).getJSONArray("buyer").length())

        // A number-only customer linked through the backend has no address, so tapping that row
        // shows a toast and opens no map.
        post("addOfflineBuyer", "mid" to seller, "buyer" to "9000000004")
        val reopened = start(MainActivityAddedBuyerSeller::class.java)
        reopened.rows(R.id.listViewAddedBuyer, 2)[1].performClick()
        assertTrue(toastShown("Address is not available"))
        assertNull(started(reopened))
    }

    @Test
    fun anOfflineOrderRefusesUnknownItemsMoreThanTheStockAndSavingNothingAndMinusDropsALine() {
        // The walk-in order screen reads the chosen customer from the session, so setting cid and
        // name here skips the buyer list.
        session.putCid(buyer)
        session.putName("Asha")
        val screen = open(MainActivityOfflineOrderSeller::class.java)
        var order = screen.get()
        order.rows(R.id.listViewItemsOffline, 0)
        // Saving an order with no lines is refused.
        order.click(R.id.button129)
        assertTrue(toastShown("Add items to the order first"))
        // An item that is missing from the inventory is refused, and so is 6 Dal against a stock
        // of 5.
        for ((item, n, message) in listOf(Triple("Sugar", "1", "No item named Sugar in your inventory"), Triple("Dal", "6", "Only 5 of Dal in stock"))) {
            order.type(R.id.editTextTextPersonName338, item)
            order.type(R.id.editTextTextPersonName339, n)
            order.click(R.id.button128)
            assertTrue(message, toastShown(message))
        }
        // The name field still holds Dal, so only the quantity is retyped, and 1 Dal is accepted.
        order.type(R.id.editTextTextPersonName339, "1")
        order.click(R.id.button128)
        order = screen.reloaded(order)
        // button73 lowers the quantity; at a quantity of 1, it drops the whole line.
        order.rows(R.id.listViewItemsOffline, 1)[0].tap(R.id.button73)
        order = screen.reloaded(order)
        assertEquals("Dal removed", toast())
        assertEquals(0, order.rows(R.id.listViewItemsOffline).size)
    }
}
