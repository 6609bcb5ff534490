/*
 * Selects a printer handle through the view model. Busy is captured at construction, so a new
 * instance is needed whenever that flag changes.
 */
package ru.solravik.fixtool.ui

import ru.solravik.fixtool.usb.PrinterHandle
import ru.solravik.fixtool.vm.MainViewModel

internal class EpsonSelectClick(private val busy: Boolean, private val vm: MainViewModel, private val d: PrinterHandle) : () -> Unit {
    override operator fun invoke() {
        if (!busy) vm.epsonSelect(d)
    }
}
