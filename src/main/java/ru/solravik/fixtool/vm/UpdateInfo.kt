/*
 * Immutable value describing an update: version name, integer version code, URL and changelog
 * text.
 */
package ru.solravik.fixtool.vm

data class UpdateInfo(
    val version: String,
    val versionCode: Int,
    val url: String,
    val changelog: String
)
