package ru.solravik.fixtool.ui

import ru.solravik.fixtool.vm.MainViewModel

internal class HomeScreenFilesTabClosure1x3x1(private val vm: MainViewModel) : () -> Unit {
    override operator fun invoke() { vm.reset() }
}
