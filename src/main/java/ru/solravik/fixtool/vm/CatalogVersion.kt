/*
 * Holds one catalog version and builds its display text and key from its fields.
 */
package ru.solravik.fixtool.vm

/** Версия одной модели. */
data class CatalogVersion(
    val version: String,
    val type: String,
    val label: String,
    val dumpOnly: Boolean = false,
) {
    /**
     * An empty type or label is skipped: version 1.0, type A and no label give "1.0 (A)".
     */
    val display: String
        get() = buildString {
            append(version)
            if (type.isNotEmpty()) append(" ($type)")
            if (label.isNotEmpty()) append(" [$label]")
            if (dumpOnly) append(" — только через загрузку дампа")
        }

    /** Ключ версии — для dump_only с префиксом. */
    val key: String
        get() = if (dumpOnly) "dump_only:$version" else version
}
