package ru.solravik.fixtool.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Начальное состояние текста ввода: пустая строка. */
internal object EmptyTextState : () -> MutableState<String> {
    override fun invoke() = mutableStateOf("")
}
