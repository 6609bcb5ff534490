/*
 * File menu item that closes the menu by clearing its state, then runs the supplied flash action.
 */
package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState

internal class FileMenuFlashClick(private val onFlash: () -> Unit, private val menuState: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        menuState.value = false
        onFlash()
    }
}
