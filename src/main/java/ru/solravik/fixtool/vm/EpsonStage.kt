/*
 * Lists five stage values; their declaration order sets each ordinal.
 */
package ru.solravik.fixtool.vm

enum class EpsonStage { IDLE, READING, PAYING, RESETTING, DONE }
