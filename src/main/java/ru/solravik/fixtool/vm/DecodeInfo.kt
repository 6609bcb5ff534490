package ru.solravik.fixtool.vm

/** Ответ сервера на проверку принтера. */
data class DecodeInfo(
    val supported: Boolean,
    val price: Double,
    val currency: String,
    val free: Boolean,
    val prnId: String,
)
