/*
 * Renders the support chat tab: a header with a refresh action, the message list or an empty
 * placeholder, an upload progress strip, a quick-reply chip and an input bar with attach and send.
 * SupportTab reads everything from UiState and sends user actions back to MainViewModel through
 * supportLoad, supportAttach, supportSend and supportTopupRequest. Apart from derived rows, it
 * keeps only the draft text and scroll positions locally. Messages go through buildRows, which
 * inserts day chips and marks where the support label appears. The rows then reach the list
 * through SupportChatItems with a width cap for bubbles. Timestamps are parsed by parseTs, which
 * buildRows and SupportBubble share.
 */
package ru.solravik.fixtool.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.solravik.fixtool.R
import ru.solravik.fixtool.vm.MainViewModel
import ru.solravik.fixtool.vm.SupportMsg
import ru.solravik.fixtool.vm.UiState

private val ChatBg = Color(0xFFEEF2F6)
private val MineBubble = Color(0xFFDCEBFA)
private val Hint = Color(0xFF8A94A0)
/**
 * A single formatter is shared by every parseTs call, and Locale.US keeps parsing of the numeric
 * fields independent of the device locale.
 */
private val serverFmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)

/**
 * Only the first 19 characters are parsed, which is the length this pattern produces, so any
 * trailing fraction or zone suffix is ignored. Shorter strings and any parse exception yield null,
 * which buildRows treats as now and SupportBubble treats as still sending.
 */
private fun parseTs(s: String): java.util.Date? = try {
    if (s.length >= 19) serverFmt.parse(s.substring(0, 19)) else null
} catch (e: Exception) {
    null
}

@Composable
fun SupportTab(vm: MainViewModel, st: UiState) {
    // The draft survives configuration changes because it is held with rememberSaveable.
    var text by rememberSaveable(init = EmptyTextState)
    // A null uri means the user left the picker without choosing, so nothing is attached.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.supportAttach(uri)
    }
    val listState = rememberLazyListState()
    val todayLabel = stringResource(R.string.support_today)
    val yesterdayLabel = stringResource(R.string.support_yesterday)
    // Rows are rebuilt only when the message list or the today label changes, not on every
    // recomposition.
    val rows = remember(st.supportMessages, todayLabel) { buildRows(st.supportMessages, todayLabel, yesterdayLabel) }

    // при изменении числа сообщений прокручиваем к элементу 0
    LaunchedEffect(st.supportMessages.size) {
        // Keyed on the count, so this runs when messages are added or removed but not when
        // existing ones change in place. With reverseLayout, item 0 sits at the bottom edge of the
        // list.
        if (st.supportMessages.isNotEmpty()) listState.animateScrollToItem(0)
    }

    Column(Modifier.fillMaxSize().background(ChatBg)) {
        SupportHeader(busy = st.supportBusy, onRefresh = { vm.supportLoad() })
        Box(Modifier.weight(1f).fillMaxWidth()) {
            if (st.supportMessages.isEmpty()) {
                SupportEmpty()
            } else {
                // BoxWithConstraints supplies maxWidth so bubbles are capped at 84% of the chat
                // area, for example 336 dp on a 400 dp wide area.
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    LazyColumn(
                        state = listState,
                        reverseLayout = true,
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        modifier = Modifier.fillMaxSize(),
                        content = SupportChatItems(rows, maxWidth * 0.84f),
                    )
                }
            }
        }
        // Non-null while an attachment is uploading and holds the name shown in the strip. The
        // indeterminate bar gives no percentage.
        val busyName = st.supportUploading
        if (busyName != null) {
            Column(Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 6.dp)) {
                Text(
                    stringResource(R.string.support_uploading, busyName),
                    color = textMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    color = winBlue, trackColor = borderLight,
                )
            }
        }
        // Быстрые ответы — только при пустом поле ввода
        if (text.isEmpty()) {
            Row(
                Modifier.fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Tapping replaces the whole draft with the text returned by supportTopupRequest.
                // Since the draft is then non-empty, the chip row disappears until the field is
                // cleared.
                QuickChip(stringResource(R.string.support_topup)) { text = vm.supportTopupRequest() }
            }
        }
        // Sending passes the current draft to the view model and clears the field right away.
        // Attach asks the picker for any MIME type.
        SupportInput(
            text = text,
            onText = { text = it },
            busy = st.supportBusy,
            uploading = st.supportUploading != null,
            onAttach = { picker.launch("*/*") },
            onSend = { vm.supportSend(text); text = "" },
        )
    }
}

/** Ряд строк чата: чип даты при смене дня и заголовок у первого из подряд идущих ответов поддержки. */
private fun buildRows(msgs: List<SupportMsg>, todayLabel: String, yesterdayLabel: String): List<ChatRow> {
    // Day keys use a fixed yyyyMMdd pattern in Locale.US so that equal calendar days compare equal
    // as strings, while the visible labels use Russian month names.
    val ru = java.util.Locale("ru")
    val dayFmt = java.text.SimpleDateFormat("d MMMM yyyy", ru)
    val dayKeyFmt = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
    // Today and yesterday keys come from the device clock at build time, in the default time zone,
    // which is the same zone used to key each message.
    val cal = java.util.Calendar.getInstance()
    val todayKey = dayKeyFmt.format(cal.time)
    cal.add(java.util.Calendar.DAY_OF_YEAR, -1)
    val yesterdayKey = dayKeyFmt.format(cal.time)

    val rows = mutableListOf<ChatRow>()
    var lastDay: String? = null
    var lastSender: String? = null
    for (m in msgs) {
        // A missing or unparseable timestamp is treated as the current moment, so that message
        // lands under today's chip.
        val d = parseTs(m.createdAt) ?: java.util.Date()
        val key = dayKeyFmt.format(d)
        // A chip is emitted whenever the day changes between neighbouring messages, so the list is
        // expected in chronological order. An out-of-order list would repeat a chip for the same
        // day.
        if (key != lastDay) {
            val label = when (key) {
                todayKey -> todayLabel
                yesterdayKey -> yesterdayLabel
                else -> dayFmt.format(d)
            }
            rows += ChatRow.Day(label)
            lastDay = key
            // Resetting the sender makes the first support reply after a day chip show its label
            // again.
            lastSender = null
        }
        // Only the first of a run of "admin" messages gets the label. For senders admin, admin,
        // user, admin within one day, the flags are true, false, false, true.
        rows += ChatRow.Msg(m, showLabel = m.sender == "admin" && lastSender != "admin")
        lastSender = m.sender
    }
    return rows
}

/**
 * Header with an avatar, a title and a subtitle that switches to the refreshing text while busy.
 * The refresh button is disabled and shows a spinner during loading.
 */
@Composable
private fun SupportHeader(busy: Boolean, onRefresh: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(Color.White)
            .border(1.dp, borderLight)
            .padding(start = 12.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(38.dp).clip(CircleShape).background(winBlue),
            contentAlignment = Alignment.Center,
        ) {
            Icon(painterResource(R.drawable.ic_nav_support), null, Modifier.size(22.dp), tint = Color.White)
        }
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(stringResource(R.string.support_title), color = textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(
                stringResource(if (busy) R.string.support_refreshing else R.string.support_subtitle),
                color = Hint, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // Clip comes before clickable so the ripple stays inside the rounded 48 dp touch area.
        Row(
            Modifier.height(48.dp).clip(RoundedCornerShape(24.dp)).clickable(enabled = !busy, onClick = onRefresh)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (busy) {
                CircularProgressIndicator(Modifier.size(20.dp), color = winBlue, strokeWidth = 2.dp)
            } else {
                Icon(painterResource(R.drawable.ic_refresh), null, Modifier.size(24.dp), tint = winBlueDark)
            }
            Text(stringResource(R.string.support_refresh), Modifier.padding(start = 6.dp), color = winBlueDark, fontSize = 13.sp)
        }
    }
}

/**
 * Placeholder shown instead of the list when there are no messages yet.
 */
@Composable
private fun SupportEmpty() {
    Column(
        Modifier.fillMaxSize().padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(72.dp).clip(CircleShape).background(MineBubble),
            contentAlignment = Alignment.Center,
        ) {
            Icon(painterResource(R.drawable.ic_nav_support), null, Modifier.size(40.dp), tint = winBlue)
        }
        Text(
            stringResource(R.string.support_placeholder),
            color = textMain, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center, modifier = Modifier.padding(top = 14.dp),
        )
        Text(
            stringResource(R.string.support_empty_hint),
            color = Hint, fontSize = 13.sp, textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}

/** Чип-разделитель даты посреди чата. */
@Composable
fun DayChip(title: String) {
    // RoundedCornerShape(50) is a percentage, which gives a fully rounded pill whatever the text
    // length.
    Box(Modifier.fillMaxWidth().padding(vertical = 6.dp), contentAlignment = Alignment.Center) {
        Text(
            text = title, fontSize = 12.sp, color = textMuted,
            modifier = Modifier
                .background(Color(0xFFDDE3EA), RoundedCornerShape(50))
                .padding(horizontal = 12.dp, vertical = 3.dp),
        )
    }
}

/**
 * Пузырь: от поддержки (слева, белый) / остальные (справа, MineBubble).
 * showLabel — заголовок над первым из подряд идущих ответов поддержки.
 */
@Composable
internal fun SupportBubble(m: SupportMsg, showLabel: Boolean, maxWidth: Dp) {
    // Any sender other than "admin" is drawn as the user's own bubble on the right.
    val fromSupport = m.sender == "admin"
    val ts = parseTs(m.createdAt)
    // A new formatter is created on each call, so the shared serverFmt is used only for parsing.
    val time = ts?.let { java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(it) }
    val shape = if (fromSupport) {
        RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomEnd = 16.dp, bottomStart = 4.dp) // хвост слева внизу
    } else {
        RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomEnd = 4.dp, bottomStart = 16.dp) // хвост справа внизу
    }
    Row(
        Modifier.fillMaxWidth().padding(top = if (showLabel) 6.dp else 0.dp),
        horizontalArrangement = if (fromSupport) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // widthIn caps the bubble at the width passed from SupportTab, while short messages stay
        // narrow.
        Column(
            Modifier
                .widthIn(max = maxWidth)
                .background(if (fromSupport) Color.White else MineBubble, shape)
                .border(1.dp, if (fromSupport) borderLight else Color(0xFFC5DCF3), shape)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            if (showLabel) {
                Text(
                    stringResource(R.string.support_admin), color = winBlue, fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 2.dp),
                )
            }
            // Blank text is skipped so an attachment-only message shows just the file row.
            // SelectionContainer lets the text be selected and copied.
            if (m.message.isNotBlank()) {
                SelectionContainer {
                    Text(m.message, color = textMain, fontSize = 15.sp, lineHeight = 20.sp)
                }
            }
            // The attachment appears by file name only, cut to two lines.
            m.attachment?.let { fname ->
                Row(
                    Modifier.padding(top = 6.dp)
                        .background(Color(0x14005A9E), RoundedCornerShape(8.dp))
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(painterResource(R.drawable.ic_attach), null, Modifier.size(16.dp), tint = winBlueDark)
                    Text(
                        fname, color = winBlueDark, fontSize = 13.sp, maxLines = 2,
                        overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 4.dp),
                    )
                }
            }
            // Without a parsed time, the footer shows the sending text instead.
            Text(
                time ?: stringResource(R.string.support_sending), color = Hint, fontSize = 11.sp,
                modifier = Modifier.align(Alignment.End).padding(top = 2.dp),
            )
        }
    }
}

@Composable
private fun QuickChip(text: String, onClick: () -> Unit) {
    // Clip precedes clickable so the ripple follows the pill. The background and border use the
    // same 50 percent shape.
    Text(
        text, color = winBlueDark, fontSize = 13.sp, fontWeight = FontWeight.Medium,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color.White)
            .border(1.dp, Color(0xFFC5DCF3), RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}

/** Нижняя панель: скрепка слева, поле ввода, кнопка отправки. */
@Composable
private fun SupportInput(
    text: String,
    onText: (String) -> Unit,
    busy: Boolean,
    uploading: Boolean,
    onAttach: () -> Unit,
    onSend: () -> Unit,
) {
    // Sending needs non-blank text and no load in progress. An upload in progress does not block
    // it.
    val canSend = text.isNotBlank() && !busy
    // Bottom alignment keeps the attach and send buttons at the bottom edge as the field grows up
    // to five lines.
    Row(
        Modifier.fillMaxWidth().background(Color.White).border(1.dp, borderLight)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // Attaching is disabled only while another upload runs, which the greyed tint signals.
        Row(
            Modifier.height(46.dp).clip(RoundedCornerShape(23.dp)).clickable(enabled = !uploading, onClick = onAttach)
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painterResource(R.drawable.ic_attach), null,
                Modifier.size(24.dp),
                tint = if (uploading) Hint else textMuted,
            )
            Text(stringResource(R.string.support_attach), color = if (uploading) Hint else textMuted, fontSize = 13.sp)
        }
        Box(
            Modifier.weight(1f)
                .heightIn(min = 46.dp)
                .background(Color(0xFFF3F5F8), RoundedCornerShape(23.dp))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The placeholder is drawn beneath the field in the same Box and disappears once any
            // character, even a space, is typed.
            if (text.isEmpty()) {
                Text(stringResource(R.string.support_input), color = Hint, fontSize = 15.sp, maxLines = 1)
            }
            BasicTextField(
                value = text, onValueChange = onText,
                textStyle = TextStyle(color = textMain, fontSize = 15.sp, lineHeight = 20.sp),
                cursorBrush = SolidColor(winBlue),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                maxLines = 5,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Background and clickable both follow canSend, so the grey button cannot be pressed.
        Row(
            Modifier.padding(start = 6.dp).height(46.dp).clip(RoundedCornerShape(23.dp))
                .background(if (canSend) winBlue else Color(0xFFD5DAE0))
                .clickable(enabled = canSend, onClick = onSend)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painterResource(R.drawable.ic_send), null,
                Modifier.size(22.dp).padding(start = 2.dp),
                tint = Color.White,
            )
            Text(stringResource(R.string.support_send), Modifier.padding(start = 4.dp), color = Color.White, fontSize = 13.sp)
        }
    }
}
