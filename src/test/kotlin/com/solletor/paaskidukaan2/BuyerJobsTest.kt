/*
 * Drives the buyer's screens end to end against the backend. BuyerTest arranges shops, a customer,
 * stock, links and cart lines by posting ops directly, then signs the buyer in through
 * SessionManager. Each test opens a screen and waits on the main looper for its rows or text. It
 * then taps rows, buttons and dialogs, and checks what the screen shows and what the backend
 * reports afterwards.
 */
package com.solletor.paaskidukaan2

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Helpers of the buyer's tests: a shop and a customer signed up, stock, links, and reading screens. */
abstract class BuyerTest : AppTest() {
    /**
     * Signs a user up through op (addUser for a shop, addUserBuyer for a customer), returns the
     * new id and gives that user one address, which checkout requires.
     */
    fun join(op: String, phone: String, name: String, vararg more: Pair<String, String>): String =
        post(op, "phone" to phone, "name" to name, "gender" to "Female", "password" to "pw", *more).getString("id")
            .also { address(it, "12 Mall Road") }

    /**
     * The address is sent with fixed coordinates.
     */
    fun address(id: String, line: String) = post("addAddress", "mid" to id, "address1" to line, "lati" to "28.6", "long" to "77.2")

    /**
     * Shop n gets phone "+91980000000" followed by n, so shop 1's phone is +919800000001, the
     * number the shop and payment screens show.
     */
    fun shop(n: Int, store: String) = join("addUser", "+91980000000$n", "Ravi", "storeName" to store)

    /**
     * Always the same phone, so each test has one customer.
     */
    fun customer() = join("addUserBuyer", "+919700000001", "Asha")

    /**
     * The shop sends a request and the buyer accepts it; after this the shop has added the buyer.
     */
    fun link(s: String, b: String) {
        post("sendRequestSeller", "mid" to s, "cid" to b)
        post("acceptRequestBuyer", "mid" to b, "cid" to s)
    }

    /**
     * Adds the item, then finds its id by listing the category and matching the name; first throws
     * if no item matches. Stock defaults to 10.
     */
    fun stock(s: String, cat: String, item: String, price: String, avail: String = "10"): String {
        post("addNewItemInventory", "mid" to s, "cat" to cat, "item" to item, "sellingPrice" to price, "avail" to avail)
        val items = post("showItemInventory", "mid" to s, "cat" to cat).getJSONArray("item")
        return (0 until items.length()).map { items.getJSONObject(it) }.first { it.getString("item") == item }.getString("id")
    }

    /**
     * Here "avail" carries the quantity put in the cart.
     */
    fun addToCart(b: String, s: String, id: String, n: String) = post("addItemCart", "mid" to b, "sid" to s, "id" to id, "avail" to n)

    /** The buyer logged in, having tapped the shop [s] named [store]. */
    fun inShop(b: String, s: String, store: String) {
        // Leaves the session as a tap on shop s would: buyer logged in, shop id and store name
        // stored.
        session.createLoginSesion(b)
        session.putSid(s)
        session.createOrderSesion(store)
    }

    fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}

class BuyerJobsTest : BuyerTest() {
    @Test
    fun homeShowsLinkedShopsAndTheCartCountAndOpensAShop() {
        val s = shop(1, "Ravi Store")
        shop(2, "Other Store")
        val b = customer()
        link(s, b)
        // Two cart lines, 2 Milk and 1 Curd; the badge checked below counts lines, so it reads
        // "2", not 3.
        addToCart(b, s, stock(s, "Dairy", "Milk", "30"), "2")
        addToCart(b, s, stock(s, "Dairy", "Curd", "20"), "1")
        inShop(b, s, "Ravi Store")
        val home = start(MainActivityBuyer::class.java)
        val row = home.rows(R.id.listViewStores, 1)[0]
        assertEquals("Ravi Store", row.text(R.id.button10))
        assertEquals(true, idleUntil { home.text(R.id.button62) == "2" })
        // A placeholder sid, so the check after the tap shows that the tap stored s again.
        session.putSid("n")
        row.tap(R.id.button10)
        assertEquals(MainActivitySellerCategoriesBuyer::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertEquals(s, session.getSid())
        home.click(R.id.btnLogout1)
        // After logout, the explore screen is the next one started.
        next(home, MainActivityExploreSellerBuyer::class.java)
    }

    @Test
    fun exploreListsShopsAndSendsAJoinRequest() {
        val s1 = shop(1, "Ravi Store")
        val s2 = shop(2, "Gupta Kirana")
        val b = customer()
        link(s1, b)
        session.createLoginSesion(b)
        val c = open(MainActivityExploreSellerBuyer::class.java)
        val explore = c.get()
        val rows = explore.rows(R.id.listViewExploreSeller, 2)
        // Only the linked shop reads "Added"; the other offers a request.
        assertEquals(listOf("Ravi Store" to "Added", "Gupta Kirana" to "Send Request"), rows.map { it.text(R.id.textView39) to it.text(R.id.button21) })
        rows[1].tap(R.id.button21)
        assertEquals(true, toastShown("Request sent"))
        // After the reload the second shop reads "Requested", and s2's request list holds "name,
        // phone".
        assertEquals("Requested", c.reloaded(explore).rows(R.id.listViewExploreSeller, 2)[1].text(R.id.button21))
        assertEquals("Asha, +919700000001", post("requestSeller", "mid" to s2).getJSONArray("request").getJSONObject(0).getString("request"))
    }

    @Test
    fun openAShopBrowseACategoryAndAddToTheCart() {
        val s = shop(1, "Ravi Store")
        val b = customer()
        stock(s, "Dairy", "Milk", "30")
        stock(s, "Snacks", "Chips", "10")
        inShop(b, s, "Ravi Store")
        val shopScreen = start(MainActivitySellerCategoriesBuyer::class.java)
        val cats = shopScreen.rows(R.id.listViewSide2, 2)
        assertEquals("Ravi Store", shopScreen.text(R.id.textView64))
        assertEquals("Phone: +919800000001", shopScreen.text(R.id.textView114))
        // No lines in the cart yet, so the badge reads "0".
        assertEquals(true, idleUntil { shopScreen.text(R.id.button61) == "0" })
        check(cats[0].performClick())
        val c = follow(shopScreen, MainActivitySellerItemsBuyer::class.java)
        val first = c.get()
        val item = first.rows(R.id.listViewSide2, 1)[0]
        // The pair reads name then price, as the row lays them out: textViewPrice1 holds the name
        // and textViewItem1 the price text.
        assertEquals("Milk" to "Price: 30", item.text(R.id.textViewPrice1) to item.text(R.id.textViewItem1))
        item.tap(R.id.button9)
        // Quantity 3 typed in the dialog; the backend then holds one line of 3.
        dialog(R.id.button31, R.id.editTextTextPersonName7 to "3")
        assertEquals(true, toastShown("Milk added to cart"))
        val items = c.reloaded(first)
        // The badge shows one cart line.
        assertEquals(true, idleUntil { items.text(R.id.button63) == "1" })
        assertEquals("3", post("showCartItem", "mid" to b, "sid" to s).getJSONArray("item").getJSONObject(0).getString("number"))
    }

    @Test
    fun cartChangesQuantitiesRemovesLinesAndTotals() {
        val s = shop(1, "Ravi Store")
        val b = customer()
        addToCart(b, s, stock(s, "Dairy", "Milk", "30"), "2")
        addToCart(b, s, stock(s, "Bakery", "Bread", "40"), "1")
        inShop(b, s, "Ravi Store")
        val c = open(MainActivityBuyerCart::class.java)
        var cart = c.get()
        var rows = cart.rows(R.id.listViewItemCart, 2)
        assertEquals("Ravi Store", cart.text(R.id.textView14))
        // 2 × 30 + 1 × 40 = 100.
        assertEquals("Total Price: 100", cart.text(R.id.textView15))
        assertEquals(listOf("Milk" to "2", "Bread" to "1"), rows.map { it.text(R.id.textViewItem3) to it.text(R.id.button) })
        // button11 raises Milk to 3: 3 × 30 + 40 = 130.
        rows[0].tap(R.id.button11)
        cart = c.reloaded(cart)
        rows = cart.rows(R.id.listViewItemCart, 2)
        assertEquals("Total Price: 130", cart.text(R.id.textView15))
        // button73 removes Bread: 3 × 30 = 90.
        rows[1].tap(R.id.button73)
        cart = c.reloaded(cart)
        rows = cart.rows(R.id.listViewItemCart, 1)
        assertEquals("Total Price: 90", cart.text(R.id.textView15))
        // The dialog sets Milk to 5: 5 × 30 = 150.
        rows[0].tap(R.id.button30)
        dialog(R.id.button31, R.id.editTextTextPersonName7 to "5")
        cart = c.reloaded(cart)
        assertEquals("Total Price: 150", cart.text(R.id.textView15))
        assertEquals("5", cart.rows(R.id.listViewItemCart, 1)[0].text(R.id.button))
    }

    @Test
    fun checkoutCashOnDeliveryEmptiesTheCartAndReachesTheShopsDashboard() {
        val s = shop(1, "Ravi Store")
        val b = customer()
        addToCart(b, s, stock(s, "Dairy", "Milk", "30"), "2")
        inShop(b, s, "Ravi Store")
        val cart = start(MainActivityBuyerCart::class.java)
        // Waits for the single row before tapping checkout.
        cart.rows(R.id.listViewItemCart, 1)
        cart.click(R.id.button14)
        val pay = next(cart, MainActivityPaymentOptionBuyer::class.java)
        assertEquals(true, idleUntil { pay.text(R.id.textView118) == "Phone: +919800000001" })
        assertEquals("Ravi Store", pay.text(R.id.textView117))
        pay.click(R.id.button13)
        val home = next(pay, MainActivityBuyer::class.java)
        assertEquals(true, idleUntil { home.text(R.id.button62) == "0" })
        // After checkout the session's order number reads "n" again.
        assertEquals("n", session.getOrderNo())
        session.createLoginSesion(s)
        val row = start(MainActivityseller::class.java).rows(R.id.listViewOrder, 1)[0]
        // 2 × 30 = 60, paid as COD.
        assertEquals(listOf("Asha", "Payment: COD", "Amount: 60"), listOf(R.id.textViewCName, R.id.textViewNoItems, R.id.textViewCost).map { row.text(it) })
    }

    @Test
    fun checkoutOnAccountNeedsTheShopToHaveAddedTheBuyer() {
        val s = shop(1, "Ravi Store")
        val b = customer()
        addToCart(b, s, stock(s, "Dairy", "Milk", "30"), "2")
        inShop(b, s, "Ravi Store")
        val pay = start(MainActivityPaymentOptionBuyer::class.java)
        // Not linked yet, so the refusal toast appears and no screen starts.
        pay.click(R.id.button16)
        assertEquals(true, toastShown("Ravi Store has not added you, so you cannot buy on account"))
        assertNull(started(pay))
        link(s, b)
        pay.click(R.id.button16)
        next(pay, MainActivityBuyer::class.java)
        val order = post("showOrders", "mid" to s).getJSONArray("orders").getJSONObject(0)
        // The same 2 × 30 = 60, recorded as paid on account.
        assertEquals("Account" to "60", order.getString("payment") to order.getString("tCost"))
    }

    @Test
    fun addingToTheCartAndCheckingOutRefuseWhatCannotBeSupplied() {
        val s = shop(1, "Ravi Store")
        val b = customer()
        val milk = stock(s, "Dairy", "Milk", "30")
        inShop(b, s, "Ravi Store")
        session.createMenuSesion("Dairy")
        // More than the shop has, or no quantity
        val c = open(MainActivitySellerItemsBuyer::class.java)
        // Each refusal still reloads the screen, so the loop waits for a fresh instance before the
        // next case.
        for ((typed, message) in listOf("20" to "Only 10 of Milk in stock", "" to "Enter a valid quantity")) {
            val items = c.get()
            items.rows(R.id.listViewSide2, 1)[0].tap(R.id.button9)
            dialog(R.id.button31, R.id.editTextTextPersonName7 to typed)
            assertEquals(true, toastShown(message))
            c.reloaded(items)
        }
        // An empty cart cannot be checked out, nor a cart whose shop was left by the last order
        var cart = start(MainActivityBuyerCart::class.java)
        // With no cart lines the total is 0.
        assertEquals(true, idleUntil { cart.text(R.id.textView15) == "Total Price: 0" })
        cart.click(R.id.button14)
        assertEquals(true, toastShown("Your Cart is empty"))
        assertNull(started(cart))
        addToCart(b, s, milk, "3")
        // With no order number in the session, the cart shows its empty header even though the
        // backend holds 3 Milk, and checkout starts nothing.
        session.removeOrderNo()
        cart = start(MainActivityBuyerCart::class.java)
        assertEquals("Your cart is empty", cart.text(R.id.textView14))
        cart.click(R.id.button14)
        assertNull(started(cart))
        // The shop's stock fell below the cart; the buyer deleted the only address
        inShop(b, s, "Ravi Store")
        // Stock of 1 against 3 in the cart.
        post("editItemInventory", "mid" to s, "iid" to milk, "avail" to "1")
        val pay = start(MainActivityPaymentOptionBuyer::class.java)
        pay.click(R.id.button13)
        assertEquals(true, toastShown("Only 1 of Milk left"))
        // Deletes the only address, the one join added. Stock is restored next, so only the
        // address check can fail.
        post("deleteAddressBuyer", "mid" to b, "id" to post("showAddress", "mid" to b).getJSONArray("address").getJSONObject(0).getString("id"))
        post("editItemInventory", "mid" to s, "iid" to milk, "avail" to "10")
        pay.click(R.id.button13)
        assertEquals(true, toastShown("Add a delivery address first"))
        assertNull(started(pay))
        // Refused checkouts leave the cart line in place.
        assertEquals(1, post("showCartItem", "mid" to b, "sid" to s).getJSONArray("item").length())
    }
}
