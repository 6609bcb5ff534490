package ru.solravik.fixtool.usb.epson

/** Уровень сборной камеры: индекс + текущее значение + максимум. */
data class WasteLevel(val index: Int, val cur: Long, val max: Int) {
    /** Процент заполнения (0 при max <= 0). */
    val percent: Double get() = if (max > 0) 100.0 * cur / max else 0.0
}
