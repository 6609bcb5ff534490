/*
 * Click handler that flips the shared password-visibility flag, so false becomes true and true
 * becomes false.
 */
package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState

/** Переключает видимость пароля. */
internal class TogglePasswordClick(
    private val showPassState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPassState.value = !showPassState.value
    }
}
