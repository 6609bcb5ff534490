package ru.solravik.fixtool.vm

/**
 * Dump file entry with its download URL and description.
 */
data class FileEntry(
    val url: String,
    val filename: String,
    val display: String,
    val brand: String,
    val model: String,
    val version: String,
    val ram: String,
    val type: String,
    val popular: Boolean,
    val imageBase64: String?,
)
