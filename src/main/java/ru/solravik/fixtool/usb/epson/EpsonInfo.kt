package ru.solravik.fixtool.usb.epson

/** Прочитанное с Epson: модель, статус и уровни сборных камер. */
data class EpsonInfo(val model: String, val status: EpsonStatus, val waste: List<WasteLevel>)
