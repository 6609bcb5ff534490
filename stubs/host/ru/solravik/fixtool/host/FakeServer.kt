// Stand-in for the FixTool server: an HTTP server on 127.0.0.1 that keeps everything in memory.
// Users start with a balance of 0; only a test's own call (giveMoney) adds money.
package ru.solravik.fixtool.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32
import org.json.JSONArray
import org.json.JSONObject

class FakeServer {
    class User(val password: String, val type: String, var balance: Double = 0.0) {
        val messages = ArrayList<JSONObject>()
        val orders = ArrayList<JSONObject>()
        val unread get() = messages.count { it.getString("sender") == "admin" && !it.optBoolean("read") }
    }

    private class HttpError(val code: Int, msg: String) : Exception(msg)

    val users = hashMapOf(USER to User(PASSWORD, "admin"))
    private val tokens = HashMap<String, String>()
    private val decoded = HashMap<String, JSONObject>()
    val blobs = HashMap<String, ByteArray>()
    private val catalogue = ArrayList<JSONObject>()
    private val prices = linkedMapOf("M2020" to 12.0, "M2070" to 15.0, "C480" to 20.0, "3020" to 10.0, "P2500W" to 8.0, "SCX-4650" to 0.0)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val address get() = "127.0.0.1:${server.address.port}"

    init {
        for ((i, f) in listOf("Samsung M2070 V3.00.01.10" to "firmware", "Samsung M2020 V3.00.01.05" to "firmware",
            "Xerox 3020 V3.50.01.09" to "firmware", "Samsung M2070 dump" to "dump", "Xerox 3020 dump" to "dump").withIndex()) {
            val (brand, model) = f.first.split(' ')
            val name = f.first.lowercase().replace(' ', '_') + ".bin"
            blobs[name] = ByteArray(20000 + i * 1000) { ((it * 31 + i * 7) xor (it shr 8)).toByte() }
            catalogue += JSONObject().put("url", "/dl/$name").put("filename", name).put("display", f.first).put("brand", brand)
                .put("model", model).put("version", f.first.substringAfterLast(' ')).put("ram", "128").put("type", f.second)
        }
        server.createContext("/") { ex -> handle(ex) }
        server.start()
    }

    fun stop() = server.stop(0)

    fun giveMoney(email: String, amount: Double) = synchronized(this) { users.getValue(email).balance += amount }

    fun adminReply(email: String, text: String) = synchronized(this) { users.getValue(email).messages += msg("admin", text, null) }

    private fun msg(sender: String, text: String, attachment: String?, user: User? = null) = JSONObject()
        .put("id", (user?.messages?.size ?: users.values.sumOf { it.messages.size }) + 1).put("sender", sender).put("message", text)
        .put("created_at", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())).put("attachment", attachment ?: "")

    private fun handle(ex: HttpExchange) {
        val (code, body, type) = try {
            synchronized(this) { route(ex) }
        } catch (e: HttpError) {
            Triple(e.code, JSONObject().put("error", e.message).toString().toByteArray(), "application/json")
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun route(ex: HttpExchange): Triple<Int, ByteArray, String> {
        val path = ex.requestURI.path
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = ex.requestBody.readBytes()
        val json = { JSONObject(String(body)) }
        if (path == "/api/login") {
            val r = json()
            val u = users[r.optString("email")]
            if (u == null || u.password != r.optString("password")) throw HttpError(401, "wrong e-mail or password")
            val token = sha(r.getString("email") + System.nanoTime()).take(24)
            tokens[token] = r.getString("email")
            return ok(JSONObject().put("token", token).put("user_type", u.type).put("is_beta", true).put("balance", money(u.balance)).put("currency", CURRENCY))
        }
        if (path.startsWith("/dl/")) return Triple(200, blobs[path.removePrefix("/dl/")] ?: throw HttpError(404, "no file"), "application/octet-stream")
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: q["token"]
        val email = tokens[token] ?: throw HttpError(401, "not logged in")
        val u = users.getValue(email)
        return when (path) {
            "/api/balance" -> ok(JSONObject().put("balance", money(u.balance)).put("currency", CURRENCY))
            "/pay" -> Triple(200, payPage(email, u).toByteArray(), "text/html; charset=utf-8")
            "/api/support" -> if (ex.requestMethod == "POST") {
                u.messages += msg("user", json().getString("message"), null, u); ok(JSONObject())
            } else {
                val r = JSONObject().put("ticket_id", 100 + users.keys.indexOf(email)).put("messages", JSONArray(u.messages.map { JSONObject(it.toString()) }))
                u.messages.forEach { it.put("read", true) }
                ok(r)
            }
            "/api/support/unread" -> ok(JSONObject().put("unread", u.unread))
            "/api/support/upload" -> {
                val name = q.getValue("name")
                blobs["support/$email/$name"] = body
                u.messages += msg("user", "", name, u); ok(JSONObject())
            }
            "/api/decode" -> ok(decode(json()))
            "/api/order" -> ok(order(u, json().getString("prn_id")))
            "/api/files" -> ok(JSONObject().put("files", JSONArray(catalogue.filter { it.getString("type") == q["type"] })))
            "/api/epson/price" -> ok(JSONObject().put("price", EPSON_PRICE).put("currency", CURRENCY))
            "/api/epson/pay" -> {
                charge(u, EPSON_PRICE, "epson_reset", json().optString("model")); ok(JSONObject().put("ok", true))
            }
            "/api/prices" -> ok(JSONObject().put("currency", CURRENCY).put("items", JSONArray(prices.map { (m, p) ->
                JSONObject().put("brand", brandOf(m)).put("model", m).put("price", p) })))
            "/api/orders" -> ok(JSONArray(u.orders))
            "/api/dump" -> ok(Dumps.analyze(body) ?: throw HttpError(400, "not a dump"))
            else -> if (path.startsWith("/api/catalog/")) ok(Catalog.answer(path.removePrefix("/api/catalog/"), q) ?: throw HttpError(404, "no such entry"))
            else throw HttpError(404, "no route $path")
        }
    }

    private fun ok(v: Any) = Triple(200, v.toString().toByteArray(), "application/json")
    private fun money(v: Double) = "%.2f".format(Locale.US, v)
    private fun brandOf(model: String) = Catalog.models.entries.firstOrNull { e -> e.value.any { it.first == model } }?.key ?: "Pantum"

    private fun decode(r: JSONObject): JSONObject {
        val model = r.optString("model")
        val id = sha(r.optString("brand") + "|" + model + "|" + r.optString("serial")).take(12).uppercase()
        decoded[id] = r
        val price = prices[model] ?: 15.0
        val supported = r.optString("brand") in listOf("Pantum", "Samsung", "Xerox", "HP", "Dell") && model.isNotEmpty()
        return JSONObject().put("supported", supported).put("price", price).put("currency", CURRENCY).put("free", price == 0.0).put("prn_id", id)
    }

    private fun charge(u: User, price: Double, kind: String, model: String) {
        if (u.balance < price) throw HttpError(402, "no funds")
        u.balance -= price
        u.orders += JSONObject().put("id", u.orders.size + 1).put("kind", kind).put("model", model).put("amount", price)
            .put("currency", CURRENCY).put("status", "paid").put("created_at", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
    }

    /** Фикс-файл считается из присланных данных принтера. */
    private fun order(u: User, prnId: String): JSONObject {
        val info = decoded[prnId] ?: throw HttpError(404, "unknown prn_id")
        charge(u, prices[info.optString("model")] ?: 15.0, "fix", info.optString("model"))
        val name = "fix_$prnId.bin"
        blobs[name] = fixFile(info)
        return JSONObject().put("files", JSONArray().put(JSONObject().put("name", name).put("url", "/dl/$name")))
    }

    private fun payPage(email: String, u: User) = """<!doctype html><html><body><h3>FixTool: $email</h3>
        |<p>Balance: ${money(u.balance)} $CURRENCY</p>
        |<script>function paid(){ FixTool.balanceChanged('${money(u.balance)}', '$CURRENCY'); }</script>
        |</body></html>""".trimMargin()

    companion object {
        const val USER = "engineer@fixtool.test"
        const val PASSWORD = "secret"
        const val CURRENCY = "RUB"
        const val EPSON_PRICE = 5.0

        fun sha(s: String): String = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

        /** Фикс для принтера: заголовок с его данными и блоки, выведенные из них цепочкой SHA-256. */
        fun fixFile(info: JSONObject): ByteArray {
            val head = "FIX|${info.optString("brand")}|${info.optString("model")}|${info.optString("serial")}|${info.optString("version")}|${info.optString("ram")}\n"
            val out = java.io.ByteArrayOutputStream().apply { write(head.toByteArray()) }
            var h = MessageDigest.getInstance("SHA-256").digest(head.toByteArray())
            while (out.size() < 40000) { out.write(h); h = MessageDigest.getInstance("SHA-256").digest(h) }
            return out.toByteArray()
        }
    }
}

/** Каталог ручного ввода: бренды, модели с категориями, RAM, версии (одна — только через дамп), правила, инструкции. */
object Catalog {
    val models = linkedMapOf(
        "Samsung" to listOf("M2020" to "Mono", "M2070" to "Mono", "C480" to "Color"),
        "Xerox" to listOf("3020" to "Mono"),
        "Pantum" to listOf("P2500W" to "Mono"),
    )

    fun answer(what: String, q: Map<String, String>): Any? {
        val list = models[q["brand"]]
        val model = list?.firstOrNull { it.first == q["model"] }
        return when (what) {
            "brands" -> JSONArray(models.keys.toList())
            "models" -> list?.let { l -> JSONArray(l.map { JSONObject().put("name", it.first).put("category", it.second) }) }
            "rams" -> model?.let { JSONArray(listOf("64", "128")) }
            "rules" -> model?.let { JSONObject().put("sn_len", 15).put("crum_len", 11) }
            "instructions" -> model?.let { JSONArray().put(JSONObject().put("title", "${it.first}: прошивка").put("html", "<p>Выключите принтер, подключите USB.</p>")) }
            "versions" -> model?.takeIf { q["ram"] in listOf("64", "128") }?.let {
                JSONArray().put(JSONObject().put("version", "V3.00.01.10").put("type", "fix").put("label", ""))
                    .put(JSONObject().put("version", "V3.00.02.00").put("type", "fix").put("label", "new").put("dump_only", true))
            }
            else -> null
        }
    }
}

/**
 * Анализ дампа NAND: страницы по 2112 байт (2048 данных + 64 spare). Spare: байт 0 — метка плохого блока
 * (не 0xFF), байты 1..4 — CRC32 данных страницы. Поля — строки KEY=VALUE; в первой странице.
 */
object Dumps {
    const val PAGE = 2048
    const val SPARE = 64

    fun analyze(data: ByteArray): JSONObject? {
        if (data.isEmpty() || data.size % (PAGE + SPARE) != 0) return null
        val pages = data.size / (PAGE + SPARE)
        var eccBad = 0
        var badBlocks = 0
        for (p in 0 until pages) {
            val off = p * (PAGE + SPARE)
            val crc = CRC32().apply { update(data, off, PAGE) }.value
            val stored = (0 until 4).fold(0L) { acc, i -> (acc shl 8) or (data[off + PAGE + 1 + i].toLong() and 0xFF) }
            if (crc != stored) eccBad++
            if (p % 64 == 0 && data[off + PAGE].toInt() and 0xFF != 0xFF) badBlocks++
        }
        val text = String(data, 0, PAGE, Charsets.ISO_8859_1)
        val fields = JSONObject()
        Regex("([A-Z]{2,8})=([\\x21-\\x3A\\x3C-\\x7E]{1,40})").findAll(text).forEach { fields.put(it.groupValues[1], it.groupValues[2]) }
        if (fields.length() == 0) return null
        val warnings = JSONArray()
        if (eccBad > 0) warnings.put("ECC errors in $eccBad page(s)")
        if (badBlocks > 0) warnings.put("$badBlocks bad block(s)")
        return JSONObject().put("fields", fields).put("prn_id", FakeServer.sha(String(data, Charsets.ISO_8859_1)).take(16).uppercase())
            .put("ecc_valid", eccBad == 0).put("ecc_bad", eccBad).put("hw_bad_blocks", badBlocks)
            .put("summary", "$pages pages, ${(pages + 63) / 64} block(s), model ${fields.optString("MODEL", "?")}").put("warnings", warnings)
    }
}
