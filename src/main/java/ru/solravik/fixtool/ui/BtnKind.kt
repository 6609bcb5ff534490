package ru.solravik.fixtool.ui

/** Visual kinds of buttons. */
enum class BtnKind { PRIMARY, DEFAULT, DANGER, SUCCESS }
