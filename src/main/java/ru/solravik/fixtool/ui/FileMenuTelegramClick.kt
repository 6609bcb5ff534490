/*
 * Closes the menu, then calls onShare with the Telegram Android package name as the target app.
 */
package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState

internal class FileMenuTelegramClick(private val onShare: (String?) -> Unit, private val menuState: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        menuState.value = false
        onShare("org.telegram.messenger")
    }
}
