package ru.solravik.fixtool.usb

/** Прочитанные с принтера данные. */
data class PrinterInfo(
    var brand: String = "",
    var vid: Int = 0,
    var pid: Int = 0,
    var model: String = "",
    var serial: String = "",
    var version: String = "",
    var ram: String = "",
    var hashboot: String = "",
    var toner: String = "",
    var pdata: String = "",
    var deviceCode: String = "",
    var build: String = "",
)
