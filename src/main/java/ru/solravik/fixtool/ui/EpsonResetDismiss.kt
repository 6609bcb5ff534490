package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState

internal class HomeScreenEpsonTabClosure4x1x1(private val confirmState: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() { confirmState.value = false }
}
