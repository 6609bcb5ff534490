package ru.solravik.fixtool.usb.epson

import ru.solravik.fixtool.usb.FramedReader
import ru.solravik.fixtool.usb.PrinterLink

/**
 * IEEE 1284.4 (D4) поверх [PrinterLink]: пакет = заголовок из 6 байт (psid, ssid, длина BE с заголовком,
 * кредит, control) + данные. Транзакции идут по сокету 0; статус и EEPROM — по каналу EPSON-CTRL.
 */
class D4Channel(private val link: PrinterLink) {
    private val reader = FramedReader(link)
    private var sid = 0

    fun open() {
        val enter = byteArrayOf(0, 0, 0, 0x1B, 0x01) + "@EJL 1284.4\n@EJL\n@EJL\n".toByteArray()
        if (link.write(enter, 0, enter.size, 3000) != enter.size) throw D4Error("enter 1284.4 failed")
        transact(byteArrayOf(0x00, 0x10), 0x80)
        val r = transact(byteArrayOf(0x09) + SERVICE.toByteArray(), 0x89)
        sid = r.getOrNull(2)?.toInt()?.and(0xFF) ?: throw D4Error("no socket id")
        val s = sid.toByte()
        transact(byteArrayOf(0x01, s, s, 0x02, 0x00, 0x02, 0x00, 0x00, 0x01, 0x00, 0x00), 0x81)
    }

    fun close() {
        if (sid == 0) return
        runCatching { transact(byteArrayOf(0x02, sid.toByte(), sid.toByte(), 0x00), 0x82) }
        runCatching { transact(byteArrayOf(0x08), 0x88) }
        sid = 0
    }

    private fun send(socket: Int, payload: ByteArray) {
        val len = payload.size + 6
        val pkt = byteArrayOf(socket.toByte(), socket.toByte(), (len shr 8).toByte(), len.toByte(), 1, 0) + payload
        if (link.write(pkt, 0, pkt.size, 3000) != pkt.size) throw D4Error("write failed")
    }

    private fun receive(socket: Int): ByteArray {
        val h = reader.readExact(6, 3000) ?: throw D4Error("no reply")
        val len = ((h[2].toInt() and 0xFF) shl 8) or (h[3].toInt() and 0xFF)
        if (h[0].toInt() and 0xFF != socket || h[1].toInt() and 0xFF != socket || len < 6) throw D4Error("bad packet header")
        return reader.readExact(len - 6, 3000) ?: throw D4Error("short packet")
    }

    /** Команда транзакционного канала; ответ должен начинаться с [expect] и результата 0. */
    private fun transact(cmd: ByteArray, expect: Int): ByteArray {
        send(0, cmd)
        val r = receive(0)
        if (r.size < 2 || r[0].toInt() and 0xFF != expect) throw D4Error("unexpected reply to 0x%02X".format(cmd[0]))
        if (r[1].toInt() != 0) throw D4Error("command 0x%02X failed: ${r[1]}".format(cmd[0]))
        return r
    }

    /** Команда EPSON-CTRL; ответ вида "@BDC …\r\n…". */
    private fun control(cmd: ByteArray): ByteArray {
        if (sid == 0) throw D4Error("channel not open")
        send(sid, cmd)
        val r = receive(sid)
        if (!String(r, 0, minOf(4, r.size), Charsets.ISO_8859_1).startsWith("@BDC")) throw D4Error("bad control reply")
        return r
    }

    fun status(): EpsonStatus {
        val r = control(byteArrayOf('s'.code.toByte(), 't'.code.toByte(), 1, 0, 1))
        val start = String(r, Charsets.ISO_8859_1).indexOf("\r\n") + 4
        if (start < 4 || start > r.size) throw D4Error("bad status reply")
        var state = 0; var error = 0; var box = 0
        var serial = ByteArray(0)
        val inks = ArrayList<InkLevel>()
        var i = start
        while (i + 1 < r.size) {
            val code = r[i].toInt() and 0xFF
            val n = r[i + 1].toInt() and 0xFF
            if (i + 2 + n > r.size) throw D4Error("truncated status field 0x%02X".format(code))
            val d = r.copyOfRange(i + 2, i + 2 + n)
            when (code) {
                0x01 -> state = d.firstOrNull()?.toInt() ?: 0
                0x02 -> error = d.firstOrNull()?.toInt() ?: 0
                0x0F -> if (n > 0) {
                    val size = d[0].toInt()
                    for (k in 1 until n - size + 1 step size) inks += InkLevel(COLORS[d[k + 1].toInt()] ?: "Ink ${d[k + 1]}", d[k + 2].toInt())
                }
                0x37 -> box = d.firstOrNull()?.toInt() ?: 0
                0x40 -> serial = d
            }
            i += 2 + n
        }
        return EpsonStatus(state, error, inks, serial, box)
    }

    private fun eeprom(factory: ByteArray, op: ByteArray): String {
        val body = factory + op
        val r = control(byteArrayOf('|'.code.toByte(), '|'.code.toByte(), body.size.toByte(), (body.size shr 8).toByte()) + body)
        return String(r, Charsets.ISO_8859_1).substringAfter("\r\n", "")
    }

    fun readEeprom(factory: ByteArray, addr: Int): Int {
        val s = eeprom(factory, byteArrayOf(0x41, 0xBE.toByte(), 0xA0.toByte(), addr.toByte(), (addr shr 8).toByte()))
        val m = Regex("EE:([0-9A-F]{4})([0-9A-F]{2});").find(s) ?: throw D4Error("bad EEPROM reply: $s")
        if (m.groupValues[1].toInt(16) != addr) throw D4Error("EEPROM reply for another address")
        return m.groupValues[2].toInt(16)
    }

    fun writeEeprom(factory: ByteArray, keyword: ByteArray, addr: Int, value: Int) {
        val s = eeprom(factory, byteArrayOf(0x42, 0xBD.toByte(), 0x21, addr.toByte(), (addr shr 8).toByte(), value.toByte()) + keyword)
        if (!s.startsWith("OK")) throw D4Error("EEPROM write refused at $addr: $s")
    }

    companion object {
        const val SERVICE = "EPSON-CTRL"
        private val COLORS = mapOf(0 to "Black", 1 to "Cyan", 2 to "Magenta", 3 to "Yellow", 4 to "Light Cyan", 5 to "Light Magenta")
    }
}
