package ru.solravik.fixtool.ui

import ru.solravik.fixtool.vm.MainViewModel

internal class HomeScreenEpsonTabClosure1x1x1(private val vm: MainViewModel) : () -> Unit {
    override operator fun invoke() { vm.epsonScan() }
}
