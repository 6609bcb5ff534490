package ru.solravik.fixtool.usb.epson

/** Уровень чернил одного канала. */
data class InkLevel(
    /** Имя канала. */
    val color: String,
    /** Уровень в процентах. */
    val percent: Int,
)
