package ru.solravik.fixtool.ui

import ru.solravik.fixtool.usb.epson.InkLevel

internal class HomeScreenEpsonInfoPanelClosure1x2x1x1x1x1(private val ink: InkLevel) : () -> Float {
    override operator fun invoke(): Float = (if (ink.percent < 0) 0 else ink.percent) / 100f
}
