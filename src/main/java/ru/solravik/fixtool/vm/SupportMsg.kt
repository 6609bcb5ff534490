/*
 * Immutable value for one support message; attachment is null when the message has none.
 */
package ru.solravik.fixtool.vm

data class SupportMsg(
    val id: Int,
    val sender: String,
    val message: String,
    val createdAt: String,
    val attachment: String?
)
