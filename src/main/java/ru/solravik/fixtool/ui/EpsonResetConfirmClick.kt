/*
 * Confirm action of the reset dialog. It hides the dialog by clearing the shared flag first, then
 * starts the view model's Epson reset.
 */
package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState
import ru.solravik.fixtool.vm.MainViewModel

internal class EpsonResetConfirmClick(private val vm: MainViewModel, private val confirmState: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        confirmState.value = false
        vm.epsonReset()
    }
}
