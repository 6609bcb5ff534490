package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Начальное состояние текста ввода: пустая строка. */
internal object SupportScreenSupportTabTextClosure2 : () -> MutableState<String> {
    override fun invoke() = mutableStateOf("")
}
