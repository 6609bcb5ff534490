/*
 * Keyboard action callback that ignores the scope it receives and only asks the held FocusManager
 * to clear the current focus.
 */
package ru.solravik.fixtool.ui

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

/** Действие клавиатуры: снимает фокус с поля ввода. */
internal class ClearFocusAction(
    private val focus: FocusManager,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        focus.clearFocus()
    }
}
