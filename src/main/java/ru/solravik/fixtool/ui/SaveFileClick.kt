package ru.solravik.fixtool.ui

import ru.solravik.fixtool.vm.FileEntry
import ru.solravik.fixtool.vm.MainViewModel

internal class HomeScreenFilesTabClosure1x5x1x3x2(private val vm: MainViewModel, private val f: FileEntry) : () -> Unit {
    override operator fun invoke() { vm.saveFile(f) }
}
