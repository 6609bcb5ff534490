package ru.solravik.fixtool.vm

/** Длины SN и CRUM для модели (0 — без проверки; CRUM необязателен). */
data class ValidationRules(val snLength: Int = 0, val crumLength: Int = 0) {
    fun snOk(sn: String) = sn.isNotBlank() && (snLength <= 0 || sn.trim().length == snLength)
    fun crumOk(crum: String) = crum.isBlank() || crumLength <= 0 || crum.trim().length == crumLength
}
