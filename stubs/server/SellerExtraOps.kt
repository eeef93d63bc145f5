// Ops of the seller's offline-order and analytics screens (see Ops.kt). The seller's open offline
// order is drafts[seller id]; the customer sent last (cid) is the one it is for.
package backend

fun Store.customer(r: Req): Pair<User, User> {
    val s = user(r["mid"], "S")
    val b = user(r["cid"], "C")
    if (!linked(s.id, b.id)) fail("${b.label} is not one of your customers")
    return s to b
}

val sellerExtraOps: Map<String, Handler> = mapOf(
    "showItemsOfflineOrder" to op { r ->
        val (s, _) = customer(r)
        ok("", "item" to (drafts[s.id]?.lines ?: emptyList()).map {
            mapOf("id" to it.id, "item" to it.item, "number" to it.number, "mrp" to money(it.mrp), "cost" to money(it.cost))
        })
    },
    "addItemOfflineOrder" to op { r ->
        val (s, b) = customer(r)
        val name = r["item"].trim()
        if (name.isEmpty()) fail("Enter the item name")
        val i = items.firstOrNull { it.seller == s.id && it.name.equals(name, true) } ?: fail("No item named $name in your inventory")
        val n = r["number"].trim().toIntOrNull()?.takeIf { it > 0 } ?: fail("Enter a valid quantity")
        val o = drafts.getOrPut(s.id) { newOrder(s.id, b.id, true, "Offline") }
        val line = o.lines.firstOrNull { it.itemId == i.id }
        if ((line?.number ?: 0) + n > i.avail) fail("Only ${i.avail} of ${i.name} in stock")
        o.buyer = b.id
        if (line == null) o.lines += Line(nextId(), i.id, i.name, n, i.sellingPrice, i.costPrice) else line.number += n
        ok("${i.name} added")
    },
    "saveOfflineOrder" to op { r ->
        val (s, b) = customer(r)
        val o = drafts[s.id]?.takeIf { it.lines.isNotEmpty() } ?: fail("Add items to the order first")
        o.lines.firstOrNull { line -> line.number > (items.firstOrNull { it.id == line.itemId }?.avail ?: 0) }
            ?.let { fail("Not enough ${it.item} in stock") }
        o.buyer = b.id
        place(o)
        confirm(o)
        drafts.remove(s.id)
        ok("Order saved")
    },
    // Orders the shop confirmed (sold), newest first; profit = (selling price - cost price) x number.
    "showOrdersAnalysis" to op { r ->
        val s = user(r["mid"], "S")
        ok("", "order" to orders.values.filter { it.seller == s.id && it.confirmed != null }.asReversed().map { o ->
            mapOf("cName" to name(o.buyer), "time" to o.confirmed!!.fmt("dd-MM-yyyy HH:mm"), "tCost" to money(o.total),
                "profit" to money(o.live.sumOf { (it.mrp - it.costPrice) * it.number }), "orderNo" to o.no)
        })
    },
)
