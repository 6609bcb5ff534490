/*
 * Turns an ink percent into a progress fraction, counting negative values as 0; for example, 45
 * gives 0.45.
 */
package ru.solravik.fixtool.ui

import ru.solravik.fixtool.usb.epson.InkLevel

internal class InkLevelProgress(private val ink: InkLevel) : () -> Float {
    override operator fun invoke(): Float = (if (ink.percent < 0) 0 else ink.percent) / 100f
}
