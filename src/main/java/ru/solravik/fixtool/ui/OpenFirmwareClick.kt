/*
 * Click handler bound to one file entry; it passes that entry to the view model's openFirmware.
 */
package ru.solravik.fixtool.ui

import ru.solravik.fixtool.vm.FileEntry
import ru.solravik.fixtool.vm.MainViewModel

internal class OpenFirmwareClick(private val vm: MainViewModel, private val f: FileEntry) : () -> Unit {
    override operator fun invoke() { vm.openFirmware(f) }
}
