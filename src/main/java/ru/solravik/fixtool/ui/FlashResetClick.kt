/*
 * Click handler that calls the view model's reset and holds nothing but the view model.
 */
package ru.solravik.fixtool.ui

import ru.solravik.fixtool.vm.MainViewModel

internal class FlashResetClick(private val vm: MainViewModel) : () -> Unit {
    override operator fun invoke() { vm.reset() }
}
