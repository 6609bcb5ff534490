package ru.solravik.fixtool.api

/** Ход загрузки файла. */
data class DlProgress(val done: Long, val total: Long) {
    val percent: Int get() = if (total > 0) (done * 100 / total).toInt() else 0
}
