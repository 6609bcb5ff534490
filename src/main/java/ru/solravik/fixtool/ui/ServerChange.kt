package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState
import ru.solravik.fixtool.vm.MainViewModel

/** Сохраняет введённый сервер и передаёт его во ViewModel. */
internal class ServerChange(
    private val vm: MainViewModel,
    private val serverState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        serverState.value = it
        vm.setServer(it)
    }
}
