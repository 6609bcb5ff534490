package ru.solravik.fixtool.ui

/** Ключ элемента списка по его индексу. */
class SupportScreenSupportTabInvokeInlinedItemsDefaultClosure2x2x1x1x2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
