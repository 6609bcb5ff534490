package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState

/** Переключает видимость пароля. */
internal class LoginScreenLoginScreenClosure1x1x2x5x1x1(
    private val showPassState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPassState.value = !showPassState.value
    }
}
