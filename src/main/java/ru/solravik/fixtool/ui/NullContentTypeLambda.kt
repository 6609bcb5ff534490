package ru.solravik.fixtool.ui

/** Тип содержимого по умолчанию: всегда null. */
object NullContentTypeLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
