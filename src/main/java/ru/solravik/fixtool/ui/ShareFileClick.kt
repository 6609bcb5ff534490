/*
 * Binds a file entry so that a share call taking only an optional package reaches the view model;
 * it has the same shape as the file menu's onShare.
 */
package ru.solravik.fixtool.ui

import ru.solravik.fixtool.vm.FileEntry
import ru.solravik.fixtool.vm.MainViewModel

internal class ShareFileClick(private val vm: MainViewModel, private val f: FileEntry) : (String?) -> Unit {
    override operator fun invoke(pkg: String?) { vm.shareFile(f, pkg) }
}
