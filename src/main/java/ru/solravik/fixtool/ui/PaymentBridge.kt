package ru.solravik.fixtool.ui

import android.webkit.JavascriptInterface
import ru.solravik.fixtool.vm.MainViewModel

/**
 * JS-мост для встроенной оплаты: при изменении баланса
 * перечитываем баланс.
 */
internal class PaymentBridge(private val vm: MainViewModel) {
    @JavascriptInterface
    fun balanceChanged(balance: String, currency: String) {
        vm.log("Payment: balance changed -> $balance $currency")
        vm.refreshBalance()
    }
}
