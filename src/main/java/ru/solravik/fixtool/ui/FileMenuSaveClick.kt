package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState

internal class HomeScreenFileRowClosure1x3x3x2x1(private val onSave: () -> Unit, private val menuState: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        menuState.value = false
        onSave()
    }
}
