package ru.solravik.fixtool.vm

/** Сведения о дампе. */
data class DumpInfo(
    val fileName: String,
    val sizeMb: Double,
    val fields: Map<String, String>,
    val prnId: String,
    val eccValid: Boolean,
    val eccBad: Int,
    val hwBadBlocks: Int,
    val detectionSummary: String,
    val warnings: List<String>,
)
