/*
 * Maps a waste percent to a 0..1 fraction clamped at both ends; for example, 120.0 gives 1.0.
 */
package ru.solravik.fixtool.ui

internal class WasteLevelProgress(private val pct: Double) : () -> Float {
    override operator fun invoke(): Float = (pct / 100.0).coerceIn(0.0, 1.0).toFloat()
}
