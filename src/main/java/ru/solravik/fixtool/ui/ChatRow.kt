package ru.solravik.fixtool.ui

import ru.solravik.fixtool.vm.SupportMsg

/** Flat row model for the chat list: day headers and messages. */
internal sealed class ChatRow {
    /**
     * Header row in the flat list, placed among the message rows.
     */
    data class Day(val title: String) : ChatRow()
    /**
     * One row per message; showLabel is stored per row.
     */
    data class Msg(val m: SupportMsg, val showLabel: Boolean) : ChatRow()
}
