package ru.solravik.fixtool.ui

import kotlin.ranges.coerceIn

internal class HomeScreenEpsonInfoPanelClosure1x3x1x2x1(private val pct: Double) : () -> Float {
    override operator fun invoke(): Float = (pct / 100.0).coerceIn(0.0, 1.0).toFloat()
}
