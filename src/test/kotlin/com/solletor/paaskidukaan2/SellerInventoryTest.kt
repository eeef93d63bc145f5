/*
 * Exercises the seller's inventory screens against the shop that SellerTest arranges, whose
 * Grocery category starts with Rice and Dal. Each test opens a screen and drives its add, edit or
 * scan dialog through the shared dialog helper. It then reloads the screen and checks both the
 * toast and the rows now listed. On the scanner path, a zxing result is fed back into the items
 * screen by hand. The field helper reads from whichever dialog opened last, so each of its checks
 * must come before the next dialog opens.
 */
@file:Suppress("DEPRECATION") // zxing's IntentIntegrator, the app's scanner

package com.solletor.paaskidukaan2

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.google.zxing.client.android.Intents
import com.google.zxing.integration.android.IntentIntegrator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SellerInventoryTest : SellerTest() {
    /**
     * Returns the text of a view in the most recently shown dialog, or null when that dialog has
     * no such view; it is used to read the values a dialog was filled with.
     */
    private fun field(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)?.text?.toString()

    /** The items screen of Grocery, as tapping the category opens it. */
    private fun groceryItems() = session.createMenuSesion("Grocery").let { open(MainActivityInventoryItemsSeller::class.java) }
        .also { it.get().rows(R.id.listViewMain, 2) }

    /**
     * Row views in the order the assertions read them: name, rack, cost price, selling price and
     * stock. For the fixture's Rice these are Rice, an empty rack, 15, 20 and 10.
     */
    private val itemTexts = intArrayOf(R.id.textViewItem3, R.id.textView105, R.id.textView106, R.id.textViewAvail7, R.id.textViewPrice7)

    @Test
    fun inventoryListsTheCategoriesAddsOneAndOpensTheItemsOfOne() {
        val screen = open(MainActivityInventorySeller::class.java)
        screen.get().rows(R.id.listViewSide, 1)
        // button26 opens the add-category dialog, which button6 then submits with Dairy typed into
        // the name field.
        screen.get().click(R.id.button26)
        dialog(R.id.button6, R.id.editTextTextPersonName2 to "Dairy")
        val inventory = screen.reloaded(screen.get())
        assertEquals("Category added", toast())
        // There are now two rows: the fixture's Grocery, followed by the new Dairy.
        val cats = inventory.rows(R.id.listViewSide, 2)
        assertEquals(listOf("Grocery", "Dairy"), cats.map { it.texts(R.id.textView27)[0] })
        // Tapping a category row opens the items screen, titled with that category. Rice is the
        // first of its two rows, and it has no rack because the fixture set none.
        cats[0].performClick()
        val items = next(inventory, MainActivityInventoryItemsSeller::class.java)
        assertEquals("Grocery", items.supportActionBar!!.title)
        assertEquals(listOf("Rice", "", "Cost Price: 15", "Selling Price: 20", "Available: 10"), items.rows(R.id.listViewMain, 2)[0].texts(*itemTexts))
    }

    @Test
    fun anItemAddedByHandIsListedWithItsRackPricesAndStock() {
        val screen = groceryItems()
        screen.get().click(R.id.button24)
        // The dialog takes name Sugar, rack A1, stock 8, cost 40 and selling price 45; the value 2
        // typed into the remaining field is not among the texts checked afterwards.
        dialog(R.id.button28, R.id.editTextTextPersonName3 to "Sugar", R.id.editTextTextPersonName4 to "A1", R.id.editTextTextPersonName to "2",
            R.id.editTextTextPersonName5 to "8", R.id.editTextTextPersonName6 to "40", R.id.editTextTextPersonName15 to "45")
        val items = screen.reloaded(screen.get())
        assertEquals("Item added", toast())
        // The new item is the third row, after the fixture's Rice and Dal.
        assertEquals(listOf("Sugar", "A1", "Cost Price: 40", "Selling Price: 45", "Available: 8"), items.rows(R.id.listViewMain, 3)[2].texts(*itemTexts))
    }

    @Test
    fun aScannedBarcodeIsNamedFromTheCatalogueAndAddedWithIt() {
        val screen = groceryItems()
        screen.get().click(R.id.button38)
        // button38 starts the scanner through zxing's IntentIntegrator. The test takes that
        // started intent and answers it with an EAN-13 code, as a scanner app would.
        val scan = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode)
        shadowOf(screen.get()).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(Intents.Scan.RESULT, "8901000000011").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"))
        // The dialog's fields are filled only after the result has been handled, so the test idles
        // until the code appears. The name is then expected to come from the catalogue.
        assertTrue(idleUntil { field(R.id.textView52) == "8901000000011" })
        assertEquals("Sugar 1kg", field(R.id.editTextTextPersonName3))
        // This dialog takes the selling price in field 16, whereas the manual dialog used field
        // 15.
        dialog(R.id.button28, R.id.editTextTextPersonName5 to "6", R.id.editTextTextPersonName6 to "40", R.id.editTextTextPersonName16 to "45")
        val items = screen.reloaded(screen.get())
        assertEquals("Item added", toast())
        // Only the name, selling price and stock are checked for the scanned item.
        assertEquals(listOf("Sugar 1kg", "Selling Price: 45", "Available: 6"), items.rows(R.id.listViewMain, 3)[2].texts(R.id.textViewItem3, R.id.textViewAvail7, R.id.textViewPrice7))
    }

    @Test
    fun editingAnItemChangesItsStockAndRack() {
        val screen = groceryItems()
        // Tapping an item row opens its edit dialog, which names the item in textView61.
        screen.get().rows(R.id.listViewMain)[0].performClick()
        assertEquals("Rice", field(R.id.textView61))
        // Stock becomes 25 and the rack becomes B2, while the prices stay at the fixture's 15 and
        // 20.
        dialog(R.id.button31, R.id.editTextTextPersonName7 to "25", R.id.editTextTextPersonName4 to "B2")
        val items = screen.reloaded(screen.get())
        assertEquals("Rice updated", toast())
        assertEquals(listOf("Rice", "B2", "Cost Price: 15", "Selling Price: 20", "Available: 25"), items.rows(R.id.listViewMain, 2)[0].texts(*itemTexts))
    }

    @Test
    fun aCatalogueItemIsAddedToTheInventoryUnderItsCategoryAtTheMrp() {
        val inventory = start(MainActivityInventorySeller::class.java)
        // button50 opens the general-store catalogue, which lists four categories; index 2 is
        // Dairy.
        inventory.click(R.id.button50)
        val catalogue = next(inventory, MainActivityGeneralStoreList::class.java)
        val cats = catalogue.rows(R.id.listViewSide1, 4)
        assertEquals(listOf("Grocery", "Beverages", "Dairy", "Personal Care"), cats.map { it.texts(R.id.textView27)[0] })
        cats[2].performClick()
        val screen = follow(catalogue, MainActivityGeneralStoreListItems::class.java)
        val butter = screen.get().rows(R.id.listViewMain1, 2)[1]
        // In these rows textViewPrice1 holds the name and textViewItem1 holds the MRP, as the
        // expected list shows.
        assertEquals(listOf("Butter 100g", "Price(MRP): 56"), butter.texts(R.id.textViewPrice1, R.id.textViewItem1))
        // Adding Butter opens a dialog that is prefilled with its MRP of 56.
        butter.tap(R.id.button9)
        assertEquals("56", field(R.id.editTextTextPersonName227))
        // Here field 7 takes the rack C, with cost 50 and stock 12. The selling price stays at the
        // prefilled 56.
        dialog(R.id.button31, R.id.editTextTextPersonName7 to "C", R.id.editTextTextPersonName117 to "50", R.id.editTextTextPersonName337 to "12")
        screen.reloaded(screen.get())
        assertEquals("Item added", toast())
        // The items screen is started afresh and lists Butter with a selling price of 56, taken
        // from the MRP.
        val dairy = start(MainActivityInventoryItemsSeller::class.java)
        assertEquals(listOf("Butter 100g", "C", "Cost Price: 50", "Selling Price: 56", "Available: 12"), dairy.rows(R.id.listViewMain, 1)[0].texts(*itemTexts))
    }

    @Test
    fun inventoryRefusesBlankOrRepeatedCategoriesAndANegativeStock() {
        val inventory = start(MainActivityInventorySeller::class.java)
        inventory.rows(R.id.listViewSide, 1)
        // A blank name and the fixture's existing Grocery are each refused, each with its own
        // message.
        for ((name, message) in listOf(" " to "Enter a category name", "Grocery" to "Category Grocery already exists")) {
            inventory.click(R.id.button26)
            dialog(R.id.button6, R.id.editTextTextPersonName2 to name)
            assertTrue(message, toastShown(message))
        }
        val screen = groceryItems()
        screen.get().rows(R.id.listViewMain)[0].performClick()
        // A stock of -3 is refused, and the row keeps the fixture's stock of 10.
        dialog(R.id.button31, R.id.editTextTextPersonName7 to "-3")
        val items = screen.reloaded(screen.get())
        assertEquals("Enter a valid quantity", toast())
        assertEquals("Available: 10", items.rows(R.id.listViewMain, 2)[0].texts(R.id.textViewPrice7)[0])
    }

    @Test
    fun aCancelledScanOrAnUnknownBarcodeStillLeavesTheShopToNameTheItem() {
        val items = groceryItems().get()
        // callOnActivityResult hands a result straight to the items screen under the scanner's
        // request code. An intent carrying no scan result is reported as cancelled.
        shadowOf(items).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, Intent())
        assertEquals("Cancelled", toast())
        // A code with no catalogue match still fills the code field, but it leaves the name blank
        // for the seller to type.
        shadowOf(items).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "4000000000000"))
        assertTrue(idleUntil { field(R.id.textView52) == "4000000000000" })
        assertEquals("", field(R.id.editTextTextPersonName3))
    }
}
