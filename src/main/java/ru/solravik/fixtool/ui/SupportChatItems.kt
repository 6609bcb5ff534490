/*
 * Fills a LazyColumn with chat rows, drawing each one as a day chip or as a message bubble capped
 * at the given width.
 */
package ru.solravik.fixtool.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.Dp

/** Строки чата в LazyColumn: даты и сообщения, в обратном порядке. */
internal class SupportChatItems(
    private val rows: List<ChatRow>,
    private val maxBubble: Dp,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // asReversed gives a reversed view of rows rather than a copy, so the last row appears at
        // index 0.
        val sorted = rows.asReversed()
        // No keys are given, and every content type resolves to null.
        lazyColumn.items(
            count = sorted.size,
            key = null,
            contentType = ItemContentTypeLambda(NullContentTypeLambda, sorted),
        ) { i ->
            when (val row = sorted[i]) {
                is ChatRow.Day -> DayChip(row.title)
                is ChatRow.Msg -> SupportBubble(row.m, row.showLabel, maxBubble)
            }
        }
    }
}
