/*
 * Dismiss action of the reset dialog; clearing the shared flag hides it without starting anything.
 */
package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState

internal class EpsonResetDismiss(private val confirmState: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() { confirmState.value = false }
}
