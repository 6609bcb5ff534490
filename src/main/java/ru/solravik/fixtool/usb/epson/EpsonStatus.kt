package ru.solravik.fixtool.usb.epson

/**
 * Разобранный статус принтера — структурное, человекочитаемое состояние вместо
 * сырых байт.
 */
data class EpsonStatus(
    /** Состояние принтера. */
    val state: Int,
    /** Код ошибки. */
    val error: Int,
    /** Уровни чернил. */
    val inks: List<InkLevel>,
    /** Бинарный serial; читаемая часть — через [serial]. */
    val serialRaw: ByteArray,
    /** Уровень maintenance box. */
    val maintenanceBox: Int,
) {
    /** Serial из печатаемых ASCII-байтов, обрезанный по краям пробелов. */
    val serial: String
        get() = String(serialRaw.filter { it in 0x20..0x7E }.toByteArray(), Charsets.US_ASCII).trim()
}
