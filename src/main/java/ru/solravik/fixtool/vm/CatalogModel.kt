/*
 * Immutable catalog model name and category, with value-based equality.
 */
package ru.solravik.fixtool.vm

data class CatalogModel(
    val name: String,
    val category: String,
)
