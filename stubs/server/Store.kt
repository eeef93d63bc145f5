// In-memory data of the replacement backend (see Backend.kt): one Store per Backend instance.
package backend

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.random.Random

class User(val id: String, var phone: String, var category: String) {
    var name = ""
    var gender = ""
    var password = ""
    var storeName = ""
    var storeType = ""
    var token = ""
    val registered get() = password.isNotEmpty()
    val label get() = if (category == "S") storeName.ifBlank { name } else name.ifBlank { phone }
}

class Address(val id: String, val user: String, val text: String, val lat: Double, val long: Double)

// state: "toSeller" (the buyer asked), "toBuyer" (the seller asked) or "accepted"
class Link(val seller: String, val buyer: String, var state: String)

class Item(val id: String, val seller: String, val cat: String, val name: String, val barcode: String) {
    var rack = ""
    var subRack = ""
    var costPrice = 0.0
    var sellingPrice = 0.0
    var avail = 0
}

class CatalogueItem(val id: String, val cat: String, val name: String, val barcode: String, val price: Double)

class CartLine(val buyer: String, val item: Item, var number: Int)

class Line(val id: String, val itemId: String, val item: String, var number: Int, val mrp: Double, val costPrice: Double) {
    var status = "Pending"
    val cost get() = mrp * number
}

class Order(val no: String, val seller: String, var buyer: String, val offline: Boolean, var payment: String, val code: String) {
    var invoice = ""
    var status = "New"
    var address = ""
    var delivery = ""
    var time: LocalDateTime = LocalDateTime.now()
    var confirmed: LocalDateTime? = null
    val lines = mutableListOf<Line>()
    val live get() = lines.filter { it.status != "Cancelled" }
    val total get() = live.sumOf { it.cost }
}

// orderId: the order's number, or "settle" for an amount the shop added or a payment
class Entry(val seller: String, val buyer: String, val orderId: String, val amount: Double) {
    val time: LocalDateTime = LocalDateTime.now()
}

fun LocalDateTime.fmt(pattern: String): String = format(DateTimeFormatter.ofPattern(pattern))

fun phoneKey(phone: String) = phone.filter { it.isDigit() }.takeLast(10)

class Store {
    private var seq = 0
    private var orderSeq = 1000
    val users = LinkedHashMap<String, User>()
    val addresses = mutableListOf<Address>()
    val links = mutableListOf<Link>()
    val categories = HashMap<String, MutableList<String>>()
    val items = mutableListOf<Item>()
    val cart = mutableListOf<CartLine>()
    val orders = LinkedHashMap<String, Order>()
    val drafts = HashMap<String, Order>()
    val ledger = mutableListOf<Entry>()
    val catalogue = (Store::class.java.getResourceAsStream("/catalogue.csv") ?: error("catalogue.csv is not on the classpath"))
        .bufferedReader().readLines().drop(1).filter { it.isNotBlank() }
        .mapIndexed { i, line -> line.split(',').map { it.trim() }.let { CatalogueItem("${i + 1}", it[0], it[1], it[2], it[3].toDouble()) } }

    fun nextId() = (++seq).toString()

    fun newUser(phone: String, category: String) = User("${users.size + 1}", phone, category).also { users[it.id] = it }

    fun user(id: String, category: String? = null): User =
        users[id]?.takeIf { category == null || it.category == category } ?: fail(
            when (category) { "S" -> "Unknown shop"; "C" -> "Unknown customer"; "D" -> "Unknown delivery person"; else -> "Unknown user" })

    fun byPhone(phone: String): User? = phoneKey(phone).let { key -> users.values.firstOrNull { key.isNotEmpty() && phoneKey(it.phone) == key } }

    fun name(id: String) = users[id]?.label ?: "Walk-in"

    fun address(user: String) = addresses.lastOrNull { it.user == user }

    fun addressText(user: String) = address(user)?.text ?: ""

    fun cats(seller: String) = categories.getOrPut(seller) { mutableListOf() }

    fun link(seller: String, buyer: String) = links.firstOrNull { it.seller == seller && it.buyer == buyer }

    fun linked(seller: String, buyer: String) = link(seller, buyer)?.state == "accepted"

    fun order(no: String, seller: String) = orders[no]?.takeIf { it.seller == seller } ?: fail("No such order")

    fun entries(seller: String, buyer: String) = ledger.filter { it.seller == seller && it.buyer == buyer }

    fun newOrder(seller: String, buyer: String, offline: Boolean, payment: String) =
        Order("${++orderSeq}", seller, buyer, offline, payment, "%04d".format(Random.nextInt(10000)))

    fun place(order: Order) {
        order.invoice = "${orders.values.count { it.seller == order.seller && it.offline == order.offline } + 1}"
        order.time = LocalDateTime.now()
        order.address = addressText(order.buyer)
        orders[order.no] = order
    }

    fun confirm(order: Order) {
        order.status = "Confirmed"
        order.confirmed = LocalDateTime.now()
        for (line in order.live) {
            line.status = "Completed"
            items.firstOrNull { it.id == line.itemId }?.let { it.avail = (it.avail - line.number).coerceAtLeast(0) }
        }
        if (order.payment == "Account") ledger += Entry(order.seller, order.buyer, order.no, order.total)
    }

    fun addItem(seller: String, cat: String, name: String, barcode: String, r: Req, availKey: String): String {
        if (cat !in cats(seller)) cats(seller) += cat
        val old = items.firstOrNull { barcode.isNotEmpty() && it.seller == seller && it.barcode == barcode }
        val item = old ?: Item(nextId(), seller, cat, name.trim(), barcode).also { items += it }
        item.avail += (r[availKey].trim().toIntOrNull() ?: 0).coerceAtLeast(0)
        r["rack"].trim().takeIf { it.isNotEmpty() }?.let { item.rack = it }
        r["subRack"].trim().takeIf { it.isNotEmpty() }?.let { item.subRack = it }
        r["costPrice"].trim().toDoubleOrNull()?.let { item.costPrice = it }
        r["sellingPrice"].trim().toDoubleOrNull()?.let { item.sellingPrice = it }
        return if (old == null) "Item added" else "Stock of ${old.name} updated"
    }
}
