package ru.solravik.fixtool.usb.epson

/** Одна сборная камера: адреса счётчика и его максимум. */
data class WasteCounter(val addresses: List<Int>, val max: Int)
