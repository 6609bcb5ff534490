package ru.solravik.fixtool.vm

/** Инструкция: заголовок и HTML-текст. */
data class Instruction(val title: String, val html: String)
