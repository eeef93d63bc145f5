// The ops of the replacement backend (see Backend.kt): op name -> handler on the Store.
package backend

import java.time.LocalDate

fun Order.stamp() = mapOf(
    "orderNo" to no, "orderId" to invoice, "y" to time.fmt("yyyy"), "m" to time.fmt("MM"), "d" to time.fmt("dd"),
    "h" to time.fmt("HH"), "i" to time.fmt("mm"), "status" to status)

fun Order.details() = lines.map { mapOf("item" to it.item, "cost" to money(it.cost), "number" to it.number, "status" to it.status) }

fun Store.signUp(r: Req, category: String): Map<String, Any> {
    if (phoneKey(r["phone"]).isEmpty()) fail("Verify your phone number first")
    if (r["name"].isBlank() || r["password"].isEmpty()) fail("Enter your name and a password")
    val u = byPhone(r["phone"]) ?: newUser(r["phone"], category)
    if (u.registered) fail("This number is already registered. Please login.")
    u.category = category
    u.name = r["name"].trim()
    u.gender = r["gender"]
    u.password = r["password"]
    if (category == "S") {
        u.storeName = r["storeName"].trim()
        u.storeType = r["storeType"]
    }
    return ok("Account created", "id" to u.id)
}

fun Store.saveAddress(user: User, line: String, lat: String, long: String): Map<String, Any> {
    if (line.isBlank()) fail("Enter the address")
    val la = lat.trim().toDoubleOrNull() ?: fail("Pick a location on the map")
    val lo = long.trim().toDoubleOrNull() ?: fail("Pick a location on the map")
    addresses += Address(nextId(), user.id, line, la, lo)
    return ok("Address saved")
}

fun Store.request(seller: User, buyer: User, asked: String): Map<String, Any> {
    val l = link(seller.id, buyer.id)
    return when {
        l == null -> ok("Request sent").also { links += Link(seller.id, buyer.id, asked) }
        l.state == "accepted" -> fail("Already added")
        l.state == asked -> fail("Request already sent")
        else -> ok("Request accepted").also { l.state = "accepted" }
    }
}

// Buyers send acceptRequestSeller too (their request screen reuses the seller's adapter).
fun Store.accept(r: Req): Map<String, Any> {
    val me = user(r["mid"])
    val other = user(r["cid"])
    val l = if (me.category == "S") link(me.id, other.id)?.takeIf { it.state == "toSeller" }
    else link(other.id, me.id)?.takeIf { it.state == "toBuyer" }
    (l ?: fail("No such request")).state = "accepted"
    return ok("Request accepted")
}

fun Store.checkout(r: Req, payment: String): Map<String, Any> {
    val b = user(r["mid"], "C")
    val s = user(r["sid"], "S")
    val lines = cart.filter { it.buyer == b.id && it.item.seller == s.id }
    if (lines.isEmpty()) fail("Your cart is empty")
    if (address(b.id) == null) fail("Add a delivery address first")
    if (payment == "Account" && !linked(s.id, b.id)) fail("${s.label} has not added you, so you cannot buy on account")
    lines.firstOrNull { it.number > it.item.avail }?.let { fail("Only ${it.item.avail} of ${it.item.name} left") }
    val o = newOrder(s.id, b.id, false, payment)
    lines.forEach { o.lines += Line(nextId(), it.item.id, it.item.name, it.number, it.item.sellingPrice, it.item.costPrice) }
    place(o)
    cart.removeAll(lines)
    return ok("Order placed", "orderId" to o.invoice)
}

fun Store.ledgerReply(seller: String, buyer: String, nameKey: String, name: String) = ok(
    "", nameKey to name, "balance" to money(entries(seller, buyer).sumOf { it.amount }),
    "balances" to entries(seller, buyer).asReversed().map {
        mapOf("orderId" to it.orderId, "amount" to money(it.amount), "time" to it.time.fmt("dd-MM-yyyy HH:mm"))
    })

fun Store.ledgerEntry(r: Req, orderId: String, sign: Int, message: String): Map<String, Any> {
    val s = user(r["mid"], "S")
    val b = user(r["cid"], "C")
    val amount = r["amount"].trim().toDoubleOrNull()?.takeIf { it > 0 } ?: fail("Enter a valid amount")
    ledger += Entry(s.id, b.id, orderId, sign * amount)
    return ok(message)
}

val coreOps: Map<String, Handler> = mapOf(
    "checkNo" to op { r ->
        if (byPhone(r["number"])?.registered == true) fail("This number is already registered. Please login.")
        ok("OK")
    },
    "userAuth" to op { r ->
        if (phoneKey(r["phone"]).isEmpty()) fail("Unknown phone number")
        val u = byPhone(r["phone"]) ?: newUser(r["phone"], r["category"])
        if (u.registered) fail("This number is already registered. Please login.")
        u.category = r["category"]
        ok("Number verified", "id" to u.id)
    },
    "addUser" to op { r -> signUp(r, "S") },
    "addUserBuyer" to op { r -> signUp(r, "C") },
    "addUserDelivery" to op { r -> signUp(r, "D") },
    "userLogin" to op { r ->
        val u = byPhone(r["phone"])?.takeIf { it.registered } ?: fail("No account with this number")
        if (u.password != r["password1"]) fail("Wrong password")
        ok("Login successful", "id" to u.id, "category" to u.category)
    },
    "getCategory" to op { r -> ok("", "category" to user(r["mid"]).category) },
    "updateToken" to op { r ->
        val u = user(r["mid"])
        if (r["token"] !in listOf("", "null")) u.token = r["token"]
        ok("Token saved")
    },
    "addAddress" to op { r ->
        saveAddress(user(r["mid"]), listOf(r["address1"], r["address2"], r["address3"]).map { it.trim() }.filter { it.isNotEmpty() }.joinToString(", "), r["lati"], r["long"])
    },
    "showAddress" to op { r ->
        val u = user(r["mid"])
        ok("", "address" to addresses.filter { it.user == u.id }.asReversed().map { mapOf("id" to it.id, "address" to it.text) })
    },
    "deleteAddressBuyer" to op { r ->
        if (!addresses.removeIf { it.id == r["id"] && it.user == r["mid"] }) fail("No such address")
        ok("Address deleted")
    },
    "accountDetailsSeller" to op { r ->
        val s = user(r["mid"], "S")
        ok("", "storeName" to s.storeName, "name" to s.name, "gender" to s.gender, "phone" to s.phone, "address" to addressText(s.id))
    },
    "accountDetailsBuyer" to op { r ->
        val u = user(r["mid"])
        ok("", "name" to u.name, "gender" to u.gender, "phone" to u.phone)
    },
    "addSellerDetails" to op { r ->
        val s = user(r["mid"], "S")
        if (r["storeName"].isNotBlank()) s.storeName = r["storeName"].trim()
        if (r["storeType"].isNotBlank()) s.storeType = r["storeType"]
        saveAddress(s, r["storeAddress"].trim(), r["latitude"], r["longitude"])
    },
    "addCustomerDetails" to op { r -> saveAddress(user(r["mid"]), r["customerAddress"].trim(), r["latitude"], r["longitude"]) },

    "showAddedBuyer" to op { r ->
        val s = user(r["mid"], "S")
        ok("", "buyer" to links.filter { it.seller == s.id && it.state == "accepted" }.map { mapOf("cid" to it.buyer, "buyer" to name(it.buyer)) })
    },
    "searchBuyer" to op { r ->
        val s = user(r["mid"], "S")
        val b = byPhone(r["phone"])?.takeIf { it.category == "C" } ?: fail("No customer found with this number")
        if (linked(s.id, b.id)) fail("Already in your buyers")
        ok("", "cid" to b.id, "name" to b.label)
    },
    "sendRequestSeller" to op { r -> request(user(r["mid"], "S"), user(r["cid"], "C"), "toBuyer") },
    "addOfflineBuyer" to op { r ->
        val s = user(r["mid"], "S")
        if (phoneKey(r["buyer"]).length < 10) fail("Enter a 10-digit phone number")
        // An unknown number becomes a customer without an account; signing up with it later takes it over.
        val b = byPhone(r["buyer"]) ?: newUser(r["buyer"].trim(), "C")
        if (b.category != "C") fail("This number does not belong to a customer")
        val l = link(s.id, b.id)
        if (l?.state == "accepted") fail("Already in your buyers")
        if (l == null) links += Link(s.id, b.id, "accepted") else l.state = "accepted"
        ok("Customer added")
    },
    "requestSeller" to op { r ->
        val s = user(r["mid"], "S")
        ok("", "request" to links.filter { it.seller == s.id && it.state == "toSeller" }.map {
            mapOf("id" to it.buyer, "request" to users.getValue(it.buyer).let { b -> "${b.label}, ${b.phone}" })
        })
    },
    "acceptRequestSeller" to op { r -> accept(r) },
    "acceptRequestBuyer" to op { r -> accept(r) },
    "showSellers" to op { r ->
        val b = user(r["mid"], "C")
        ok("", "sellers" to links.filter { it.buyer == b.id && it.state == "accepted" }.map { mapOf("sid" to it.seller, "seller" to name(it.seller)) })
    },
    "exploreSellers" to op { r ->
        val b = user(r["mid"], "C")
        ok("", "sellers" to users.values.filter { it.category == "S" && it.registered }.map {
            val label = when (link(it.id, b.id)?.state) {
                null -> "Send Request"; "toSeller" -> "Requested"; "toBuyer" -> "Accept Request"; else -> "Added"
            }
            mapOf("sid" to it.id, "seller" to it.label, "button" to label)
        })
    },
    "sendRequestBuyer" to op { r -> request(user(r["sid"], "S"), user(r["mid"], "C"), "toSeller") },
    "showAddedSeller" to op { r ->
        val b = user(r["mid"], "C")
        ok("", "seller" to links.filter { it.buyer == b.id && it.state == "accepted" }.map { mapOf("sid" to it.seller, "seller" to name(it.seller)) })
    },
    "searchSeller" to op { r ->
        user(r["mid"])
        val s = byPhone(r["phone"])?.takeIf { it.category == "S" && it.registered } ?: fail("No shop found with this number")
        ok("", "name" to s.label, "sid" to s.id)
    },
    "requestBuyer" to op { r ->
        val b = user(r["mid"], "C")
        ok("", "request" to links.filter { it.buyer == b.id && it.state == "toBuyer" }.map { mapOf("id" to it.seller, "request" to name(it.seller)) })
    },
    "checkCid" to op { r ->
        val s = user(r["mid"], "S")
        val b = users[r["cid"]]
        if (b == null || address(b.id) == null || !linked(s.id, b.id) && orders.values.none { it.seller == s.id && it.buyer == b.id })
            fail("Address is not available")
        ok()
    },
    "showBuyerLoc" to op { r ->
        user(r["mid"])
        val b = user(r["cid"], "C")
        val a = address(b.id) ?: fail("Address is not available")
        ok("", "buyer" to b.label, "address" to a.text, "lat" to a.lat.toString(), "long" to a.long.toString())
    },

    "showCatInventory" to op { r -> ok("", "menu" to cats(user(r["mid"], "S").id).map { mapOf("menu" to it) }) },
    "addCategory" to op { r ->
        val s = user(r["mid"], "S")
        val cat = r["cat"].trim()
        if (cat.isEmpty()) fail("Enter a category name")
        if (cat in cats(s.id)) fail("Category $cat already exists")
        cats(s.id) += cat
        ok("Category added")
    },
    "showItemInventory" to op { r ->
        val s = user(r["mid"], "S")
        ok("", "item" to items.filter { it.seller == s.id && it.cat == r["cat"] }.map {
            mapOf("id" to it.id, "item" to it.name, "rack" to it.rack, "costPrice" to money(it.costPrice),
                "sellingPrice" to money(it.sellingPrice), "avail" to it.avail)
        })
    },
    // Scanned barcodes missing from the catalogue answer error:false with an empty name: error:true freezes the screen.
    "showItemName" to op { r ->
        val b = r["barcode"].trim()
        val name = catalogue.firstOrNull { it.barcode == b }?.name ?: items.firstOrNull { b.isNotEmpty() && it.barcode == b }?.name
        if (name == null) ok("Not in database", "item" to "") else ok("", "item" to name)
    },
    "addNewItemInventory" to op { r -> ok(addItem(user(r["mid"], "S").id, r["cat"], r["item"], "", r, "avail")) },
    "addNewItemBarcodeInventory" to op { r -> ok(addItem(user(r["mid"], "S").id, r["cat"], r["item"], r["barcode"].trim(), r, "avail")) },
    "editItemInventory" to op { r ->
        val s = user(r["mid"], "S")
        val i = items.firstOrNull { it.id == r["iid"] && it.seller == s.id } ?: fail("No such item")
        if (r["avail"].isNotBlank()) i.avail = r["avail"].trim().toIntOrNull()?.takeIf { it >= 0 } ?: fail("Enter a valid quantity")
        if (r["rack"].isNotBlank()) i.rack = r["rack"].trim()
        if (r["subRack"].isNotBlank()) i.subRack = r["subRack"].trim()
        ok("${i.name} updated")
    },
    "showCatDatabase" to op { r ->
        user(r["mid"], "S")
        ok("", "menu" to catalogue.map { it.cat }.distinct().map { mapOf("menu" to it) })
    },
    "showDatabaseItem" to op { r ->
        user(r["mid"], "S")
        ok("", "item" to catalogue.filter { it.cat == r["cat"] }.map {
            mapOf("id" to it.id, "item" to it.name, "barcode" to it.barcode, "price" to money(it.price))
        })
    },
    "addItemInventory" to op { r -> ok(addItem(user(r["mid"], "S").id, r["cat"], r["item"], r["barcode"].trim(), r, "quantity")) },

    "showCatSeller" to op { r ->
        user(r["mid"])
        val s = user(r["sid"], "S")
        ok("", "phone" to s.phone, "address" to addressText(s.id), "menu" to cats(s.id).map { mapOf("menu" to it) })
    },
    "showSellerItem" to op { r ->
        user(r["mid"])
        val s = user(r["sid"], "S")
        ok("", "phone" to s.phone, "address" to addressText(s.id), "item" to items.filter { it.seller == s.id && it.cat == r["cat"] && it.avail > 0 }
            .map { mapOf("id" to it.id, "item" to it.name, "price" to money(it.sellingPrice)) })
    },
    "cartItemsBuyer" to op { r -> ok("", "number" to cart.count { it.buyer == r["mid"] && it.item.seller == r["sid"] }) },
    "addItemCart" to op { r ->
        val b = user(r["mid"], "C")
        val i = items.firstOrNull { it.id == r["id"] && it.seller == r["sid"] } ?: fail("No such item in this shop")
        val n = r["avail"].trim().toIntOrNull()?.takeIf { it > 0 } ?: fail("Enter a valid quantity")
        val line = cart.firstOrNull { it.buyer == b.id && it.item === i }
        if ((line?.number ?: 0) + n > i.avail) fail("Only ${i.avail} of ${i.name} in stock")
        if (line == null) cart += CartLine(b.id, i, n) else line.number += n
        ok("${i.name} added to cart")
    },
    // An unknown shop is an empty cart; its total must be exactly "0" for the client.
    "showCartItem" to op { r ->
        val s = users[r["sid"]]
        val lines = cart.filter { it.buyer == r["mid"] && it.item.seller == r["sid"] }
        ok("", "phone" to (s?.phone ?: ""), "address" to addressText(r["sid"]),
            "tCost" to money(lines.sumOf { it.item.sellingPrice * it.number }),
            "item" to lines.map { mapOf("id" to it.item.id, "item" to it.item.name, "price" to money(it.item.sellingPrice), "number" to it.number) })
    },
    "editItemBuyerCart" to op { r ->
        val line = cart.firstOrNull { it.buyer == r["mid"] && it.item.seller == r["sid"] && it.item.id == r["id"] } ?: fail("Item not in cart")
        val n = if (r["avail"].isBlank()) 0 else r["avail"].trim().toIntOrNull() ?: fail("Enter a valid quantity")
        when {
            n <= 0 -> ok("${line.item.name} removed").also { cart.remove(line) }
            n > line.item.avail -> fail("Only ${line.item.avail} of ${line.item.name} in stock")
            else -> ok("Quantity updated").also { line.number = n }
        }
    },
    "showSellerPhone" to op { r ->
        val s = user(r["sid"], "S")
        ok("", "phone" to s.phone, "address" to addressText(s.id))
    },
    "orderConfirmCod" to op { r -> checkout(r, "COD") },
    "orderConfirmAccount" to op { r -> checkout(r, "Account") },

    "showOrders" to op { r ->
        val s = user(r["mid"], "S")
        val mine = orders.values.filter { it.seller == s.id }
        val new = mine.filter { !it.offline && it.status == "New" }.asReversed()
        ok("", "no_orders" to new.size, "balance" to money(ledger.filter { it.seller == s.id }.sumOf { it.amount }),
            "sale" to money(mine.filter { it.confirmed?.toLocalDate() == LocalDate.now() && it.status != "Cancelled" }.sumOf { it.total }),
            "orders" to new.map { mapOf("cName" to name(it.buyer), "items" to it.live.size, "payment" to it.payment, "tCost" to money(it.total), "orderNo" to it.no) })
    },
    "showItemsOrder" to op { r ->
        val o = order(r["orderNo"], user(r["mid"], "S").id)
        ok("", "cName" to name(o.buyer), "address" to o.address, "tCost" to money(o.total),
            "items" to o.live.map { mapOf("item" to it.item, "number" to it.number, "mrp" to money(it.mrp), "cost" to money(it.cost)) })
    },
    "cancelItem" to op { r ->
        val o = orders[r["orderNo"]] ?: fail("No such order")
        if (o.status != "New") fail("Only new orders can be changed")
        val line = o.live.firstOrNull { it.item == r["item"] } ?: fail("No such item in this order")
        line.status = "Cancelled"
        if (o.live.isEmpty()) o.status = "Cancelled"
        ok("${line.item} removed from the order")
    },
    "orderConfirm" to op { r ->
        val o = order(r["orderNo"], user(r["mid"], "S").id)
        if (o.status != "New") fail("This order is already ${o.status.lowercase()}")
        confirm(o)
        ok("Order confirmed", "cid" to o.buyer, "orderId" to o.invoice, "time" to o.confirmed!!.fmt("'Time: 'HH:mm, dd-MM-yyyy"))
    },
    "cancelOrder" to op { r ->
        val o = order(r["orderNo"], user(r["mid"], "S").id)
        if (o.status != "New") fail("This order is already ${o.status.lowercase()}")
        o.status = "Cancelled"
        o.lines.forEach { it.status = "Cancelled" }
        ok("Order cancelled")
    },
    // The client only dismisses its dialog per row, so no orders has to be an error.
    "showOrdersSeller" to op { r ->
        val s = user(r["mid"], "S")
        val list = orders.values.filter { it.seller == s.id && !it.offline }.asReversed()
        if (list.isEmpty()) fail("No orders yet")
        ok("", "orders" to list.map { mapOf("cid" to it.buyer, "name" to name(it.buyer)) + it.stamp() })
    },
    "showOrderDetailsSeller" to op { r ->
        val s = user(r["mid"], "S")
        val o = order(r["orderId"], s.id)
        ok("", "tCost" to money(o.total), "code" to o.code, "orderNo" to o.no, "name" to name(o.buyer), "storeName" to s.storeName,
            "phone" to (users[o.buyer]?.phone ?: ""), "address" to o.address, "items" to o.details())
    },
    "showOrdersBuyer" to op { r ->
        val b = user(r["mid"], "C")
        ok("", "orders" to orders.values.filter { it.buyer == b.id && !it.offline }.asReversed()
            .map { mapOf("sid" to it.seller, "sName" to name(it.seller)) + it.stamp() })
    },
    "showOrderDetailsBuyer" to op { r ->
        val s = user(r["sid"], "S")
        val o = order(r["orderId"], s.id)
        ok("", "tCost" to money(o.total), "name" to s.label, "phone" to s.phone, "address" to addressText(s.id), "items" to o.details())
    },
    "showOfflineOrdersSeller" to op { r ->
        val s = user(r["mid"], "S")
        ok("", "orders" to orders.values.filter { it.seller == s.id && it.offline }.asReversed()
            .map { mapOf("cid" to it.buyer, "name" to name(it.buyer)) + it.stamp() })
    },
    "showOfflineOrdersBuyer" to op { r ->
        val b = user(r["mid"], "C")
        ok("", "orders" to orders.values.filter { it.buyer == b.id && it.offline }.asReversed()
            .map { mapOf("sid" to it.seller, "name" to name(it.seller)) + it.stamp() })
    },
    "editItemOfflineOrder" to op { r ->
        val s = user(r["mid"], "S")
        val o = drafts[s.id] ?: fail("No offline order in progress")
        val line = o.lines.firstOrNull { it.id == r["id"] } ?: fail("No such item in this order")
        val n = r["number"].trim().toIntOrNull() ?: fail("Enter a valid quantity")
        val stock = items.firstOrNull { it.id == line.itemId }?.avail ?: 0
        when {
            n <= 0 -> ok("${line.item} removed").also { o.lines.remove(line) }
            n > stock -> fail("Only $stock of ${line.item} in stock")
            else -> ok("Quantity updated").also { line.number = n }
        }
    },
    // Pickup by the delivery person with the order's code; the same person may repeat it to reopen the map.
    "orderDeliver" to op { r ->
        val d = user(r["mid"], "D")
        val o = orders[r["orderNo"].trim()] ?: fail("No order with this number")
        if (o.code != r["code"].trim()) fail("Wrong code")
        when {
            o.status == "New" -> fail("The shop has not confirmed this order yet")
            o.status == "Cancelled" -> fail("This order was cancelled")
            o.delivery.isNotEmpty() && o.delivery != d.id -> fail("This order was already delivered")
            address(o.buyer) == null -> fail("This order has no delivery address")
        }
        o.status = "Delivered"
        o.delivery = d.id
        ok("Deliver to ${name(o.buyer)}", "cid" to o.buyer, "amount" to money(if (o.payment == "Account") 0.0 else o.total))
    },

    "showBalance" to op { r ->
        val b = user(r["mid"], "C")
        val sellers = (links.filter { it.buyer == b.id && it.state == "accepted" }.map { it.seller } + ledger.filter { it.buyer == b.id }.map { it.seller }).distinct()
        ok("", "balance" to sellers.map { mapOf("sid" to it, "seller" to name(it), "balance" to money(entries(it, b.id).sumOf { e -> e.amount })) })
    },
    "showOpenBalance" to op { r ->
        val b = user(r["mid"], "C")
        val s = user(r["sid"], "S")
        ledgerReply(s.id, b.id, "sName", s.label)
    },
    "showBalanceSeller" to op { r ->
        val s = user(r["mid"], "S")
        val buyers = (links.filter { it.seller == s.id && it.state == "accepted" }.map { it.buyer } + ledger.filter { it.seller == s.id }.map { it.buyer }).distinct()
        ok("", "balance" to buyers.map { mapOf("cid" to it, "buyer" to name(it), "balance" to money(entries(s.id, it).sumOf { e -> e.amount })) })
    },
    "showOpenBalanceSeller" to op { r ->
        val s = user(r["mid"], "S")
        val b = user(r["cid"], "C")
        ledgerReply(s.id, b.id, "name", b.label)
    },
    "settleBuyerSeller" to op { r -> ledgerEntry(r, "settle", -1, "Payment recorded") },
    "addAmountBuyerSeller" to op { r -> ledgerEntry(r, "settle", 1, "Amount added") },
)
