/*
 * File menu item for saving: it closes the menu first, then runs the supplied save action.
 */
package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState

internal class FileMenuSaveClick(private val onSave: () -> Unit, private val menuState: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        menuState.value = false
        onSave()
    }
}
