package ru.solravik.fixtool.usb.epson

/** Спецификация модели из devices.xml: сервисные байты, счётчики отработки и значения сброса. */
class EpsonDevice(
    val factory: ByteArray,
    val keyword: ByteArray,
    val waste: List<WasteCounter>,
    val reset: Map<Int, Int>,
)
