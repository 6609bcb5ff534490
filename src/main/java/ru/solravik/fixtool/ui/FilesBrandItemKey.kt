/*
 * Builds lazy-list item keys as f_brand_index; for example, brand epson and index 2 give
 * f_epson_2.
 */
package ru.solravik.fixtool.ui

internal class FilesBrandItemKey(private val brand: String) : (Int) -> String {
    override operator fun invoke(index: Int): String = "f_${brand}_${index}"
}
