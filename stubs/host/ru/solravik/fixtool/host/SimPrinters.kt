// Stand-in for the USB printers (a UsbSim.Backend): a Pantum that answers PantumReader's framed
// queries, printers that answer the IEEE 1284 device id, and Epson printers that speak D4 with an
// EEPROM of their own. Each keeps what was written to it that was not a query.
package ru.solravik.fixtool.host

import java.io.ByteArrayOutputStream
import ru.solravik.fixtool.usb.PrinterHandle
import ru.solravik.fixtool.usb.PrinterLink
import ru.solravik.fixtool.usb.UsbSim

abstract class SimPrinter(val brand: String, val vid: Int, val pid: Int, val serial: String?) : PrinterLink {
    var permitted = false
    val written = ByteArrayOutputStream()
    private var out = ByteArray(0)
    protected var inbox = ByteArray(0)

    override val name get() = "sim-$brand-%04X".format(pid)
    override fun open() = true
    override fun close() {}
    override fun softReset() = true
    override fun deviceId1284(): String? = null

    override fun write(data: ByteArray, offset: Int, length: Int, timeoutMs: Int): Int {
        synchronized(this) { inbox += data.copyOfRange(offset, offset + length); consume() }
        return length
    }

    /** Отвечает кусками по 64 байта, как bulk IN. */
    override fun read(buf: ByteArray, timeoutMs: Int): Int {
        synchronized(this) {
            if (out.isNotEmpty()) {
                val n = minOf(buf.size, 64, out.size)
                out.copyInto(buf, 0, 0, n)
                out = out.copyOfRange(n, out.size)
                return n
            }
        }
        Thread.sleep(minOf(timeoutMs, 20).toLong())
        return 0
    }

    protected fun reply(b: ByteArray) { out += b }

    /** Разбирает [inbox]; по умолчанию всё записанное — данные. */
    protected open fun consume() { written.write(inbox); inbox = ByteArray(0) }

    fun handle() = PrinterHandle(vid, pid, brand, serial, false, permitted, null)
}

/** Принтер, отдающий только IEEE 1284 Device ID (или ничего при id == null). */
class IdPrinter(brand: String, vid: Int, pid: Int, serial: String?, private val id: String?) : SimPrinter(brand, vid, pid, serial) {
    override fun deviceId1284() = id
}

class PantumSim(pid: Int, serial: String?, private val values: Map<String, String>) : SimPrinter("Pantum", 0x232B, pid, serial) {
    override fun consume() {
        while (true) {
            val s = String(inbox, Charsets.ISO_8859_1)
            if (!s.startsWith(UEL + "@PJL")) return super.consume()
            val end = s.indexOf(UEL, UEL.length)
            if (end < 0) return
            val q = s.substring(0, end)
            inbox = inbox.copyOfRange(end + UEL.length, inbox.size)
            val key = Regex("OID_[A-Z_.0-9]+|/etc/version").find(q)?.value ?: continue
            val data = (values[key] ?: continue).toByteArray() + 0
            val hdr = ByteArray(16).apply { this[1] = 0xAC.toByte(); this[2] = 0xFF.toByte() }
            val at = if (key == "/etc/version") 8 else 6
            hdr[3] = if (key == "/etc/version") 0x13 else 0x21
            hdr[at] = (data.size shr 8).toByte(); hdr[at + 1] = data.size.toByte()
            reply(hdr + data)
        }
    }

    companion object { const val UEL = "\u001b%-12345X" }
}

/** Epson: IEEE 1284.4 на сокете 0, EPSON-CTRL на сокете 2; EEPROM — адрес → байт. */
class EpsonSim(private val model: String, serial: String, private val factory: ByteArray, private val keyword: ByteArray,
               val eeprom: MutableMap<Int, Int>) : SimPrinter("Epson", 0x04B8, 0x1188, serial) {
    var inks = listOf(0 to 64, 1 to 35, 2 to 80, 3 to 12)
    private var d4 = false

    override fun deviceId1284() = "MFG:EPSON;CMD:ESCPL2,BDC,D4,D4PX;MDL:$model;CLS:PRINTER;SN:$serial;"

    override fun consume() {
        if (!d4) {
            val s = String(inbox, Charsets.ISO_8859_1)
            val enter = "\u0000\u0000\u0000\u001b\u0001@EJL 1284.4\n@EJL\n@EJL\n"
            if (!s.startsWith(enter)) return super.consume()
            inbox = inbox.copyOfRange(enter.length, inbox.size); d4 = true
        }
        while (inbox.size >= 6) {
            val len = ((inbox[2].toInt() and 0xFF) shl 8) or (inbox[3].toInt() and 0xFF)
            if (inbox.size < len) return
            val socket = inbox[0].toInt()
            val p = inbox.copyOfRange(6, len)
            inbox = inbox.copyOfRange(len, inbox.size)
            val r = if (socket == 0) transaction(p) else control(p)
            val n = r.size + 6
            reply(byteArrayOf(socket.toByte(), socket.toByte(), (n shr 8).toByte(), n.toByte(), 1, 0) + r)
        }
    }

    private fun transaction(p: ByteArray): ByteArray = when (p[0].toInt()) {
        0x00 -> byteArrayOf(0x80.toByte(), 0, 0x10)
        0x09 -> if (String(p, 1, p.size - 1) == "EPSON-CTRL") byteArrayOf(0x89.toByte(), 0, 2) + p.copyOfRange(1, p.size) else byteArrayOf(0x89.toByte(), 1)
        0x08 -> { d4 = false; byteArrayOf(0x88.toByte(), 0) }
        else -> byteArrayOf((p[0] + 0x80).toByte(), 0) + p.copyOfRange(1, minOf(p.size, 3))
    }

    private fun control(p: ByteArray): ByteArray {
        val s = String(p, Charsets.ISO_8859_1)
        if (s.startsWith("st")) {
            val ink = byteArrayOf(3) + inks.withIndex().flatMap { (i, c) -> listOf(i.toByte(), c.first.toByte(), c.second.toByte()) }
            val sn = serial!!.toByteArray()
            val f = byteArrayOf(1, 1, 4, 2, 1, 0, 0x0F, ink.size.toByte()) + ink + byteArrayOf(0x37, 1, 30, 0x40, sn.size.toByte()) + sn
            return "@BDC ST2\r\n".toByteArray() + byteArrayOf(f.size.toByte(), (f.size shr 8).toByte()) + f
        }
        if (!s.startsWith("||") || !p.copyOfRange(4, 6).contentEquals(factory)) return "@BDC PS\r\nNA;".toByteArray()
        val addr = (p[9].toInt() and 0xFF) or ((p[10].toInt() and 0xFF) shl 8)
        return when (p[6].toInt()) {
            0x41 -> "@BDC PS\r\nEE:%04X%02X;".format(addr, eeprom[addr] ?: 0).toByteArray()
            0x42 -> if (p.copyOfRange(12, p.size).contentEquals(keyword)) {
                eeprom[addr] = p[11].toInt() and 0xFF; "@BDC PS\r\nOK;".toByteArray()
            } else "@BDC PS\r\nNG;".toByteArray()
            else -> "@BDC PS\r\nNA;".toByteArray()
        }
    }
}

/** Набор симулированных принтеров; разрешение выдаётся сразу и сообщается через UsbSim.events. */
class SimPrinters(val printers: List<SimPrinter>) : UsbSim.Backend {
    override fun devices() = printers.map { it.handle() }
    override fun open(handle: PrinterHandle): PrinterLink? = printers.firstOrNull { it.handle().key == handle.key }
    override fun requestPermission(handle: PrinterHandle) {
        val p = printers.first { it.handle().key == handle.key }
        p.permitted = true
        UsbSim.events?.permission(true)
    }

    companion object {
        fun pantum() = PantumSim(0x0600, null, mapOf(
            "OID_PLATFORM_PRINT_NAME_STRING" to "Pantum P2500W Series", "OID_PLATFORM_PRODUCT_SERIAL_NUM" to "CB7A012345",
            "OID_PLATFORM_FW_VERSION" to "V1.4.20", "OID_PLATFORM_KERNEL_VERSION" to "4.9.118",
            "OID_MEMORY_TOTAL_SIZE_IN_MBYTES" to "128", "OID_CONSUMABLE_PERCENT_REMAINING.0" to "76%",
            "OID_PLATFORM_PRODUCT_DATE" to "2023-05-17", "OID_PLATFORM_PRODUCT_MODEL" to "305419896",
            "/etc/version" to "DATA: P2500W  V1.4.20 \r\n"))

        fun samsung() = IdPrinter("Samsung", 0x04E8, 0x3469, "ZDFBB8KJ9C00123", "MFG:Samsung;CMD:SPL;MDL:M2070;CLS:PRINTER;")
        fun mute() = IdPrinter("Xerox", 0x0924, 0x42B6, "3020X00001", null)
        fun epson(model: String = "L3150") = EpsonSim(model, "X5E8012345", byteArrayOf(0x97.toByte(), 0x0B),
            "Nokudoka".toByteArray(), mutableMapOf(0x30 to 0x10, 0x31 to 0x12, 0x34 to 0x00, 0x35 to 0x05))

        fun standard() = SimPrinters(listOf(pantum(), samsung(), epson()))
    }
}
