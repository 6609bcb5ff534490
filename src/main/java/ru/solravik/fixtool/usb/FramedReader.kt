package ru.solravik.fixtool.usb

/** Читает ровно n байт из канала, собирая их из нескольких чтений; лишнее остаётся для следующего вызова. */
class FramedReader(private val link: PrinterLink) {
    private var pending = ByteArray(0)

    fun readExact(n: Int, timeoutMs: Int): ByteArray? {
        val deadline = System.currentTimeMillis() + timeoutMs
        val buf = ByteArray(16384)
        while (pending.size < n) {
            val left = deadline - System.currentTimeMillis()
            if (left <= 0) return null
            val r = link.read(buf, minOf(left, 1000L).toInt())
            if (r < 0) return null
            pending += buf.copyOf(r)
        }
        val out = pending.copyOf(n)
        pending = pending.copyOfRange(n, pending.size)
        return out
    }
}
