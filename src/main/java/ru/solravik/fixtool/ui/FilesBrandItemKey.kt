package ru.solravik.fixtool.ui

internal class HomeScreenFilesTabClosure1x5x1x2(private val brand: String) : (Int) -> String {
    override operator fun invoke(p1: Int): String = "f_${brand}_${p1}"
}
