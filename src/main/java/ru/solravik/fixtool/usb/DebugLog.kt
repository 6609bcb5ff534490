package ru.solravik.fixtool.usb

/** Журнал USB-обмена: строки уходят в лог сессии. */
object DebugLog {
    @Volatile var sink: ((String) -> Unit)? = null

    fun log(msg: String, level: String) {
        sink?.invoke("[$level] $msg")
    }

    fun log(tag: String, dir: String, data: ByteArray) {
        val hex = data.take(64).joinToString(" ") { "%02X".format(it) }
        log("$tag $dir ${data.size}b: $hex${if (data.size > 64) " …" else ""}", "DEBUG")
    }
}
