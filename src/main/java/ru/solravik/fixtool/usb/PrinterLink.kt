package ru.solravik.fixtool.usb

/** Канал к принтеру: USB или симулятор. */
interface PrinterLink {
    val name: String
    fun open(): Boolean
    fun write(data: ByteArray, offset: Int, length: Int, timeoutMs: Int): Int
    fun read(buf: ByteArray, timeoutMs: Int): Int
    fun deviceId1284(): String?
    fun softReset(): Boolean
    fun close()
}
