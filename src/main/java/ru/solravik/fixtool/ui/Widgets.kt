/*
 * Provides reusable Compose building blocks for forms and read-only panels: a bordered text field,
 * a click-to-open dropdown, a coloured button, a titled panel, a badge and a label–value row. Each
 * widget takes its current value from the caller and reports changes only through callbacks, so
 * the caller owns all the data. The only internal state is the text field's focus tracking and the
 * dropdown's open flag, each held with remember per call site. The field, dropdown and button
 * share FieldShape and a 34 dp height, so they line up when placed side by side.
 */
package ru.solravik.fixtool.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared 3 dp corner radius, passed to both background and border so the fill and the outline
 * follow the same curve.
 */
private val FieldShape = RoundedCornerShape(3.dp)

/** Текстовое поле с подписью и (опционально) подсказкой справа */
@Composable
fun CompactField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    label: String? = null,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    mono: Boolean = false,
    password: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    maxLines: Int = if (singleLine) 1 else 3,
    error: Boolean = false,
    hint: String? = null,
    maxLength: Int? = null,
) {
    // The same interaction source is given to BasicTextField and collected here, so focus changes
    // recolour the border; remember keeps one source across recompositions, otherwise focus
    // tracking would restart on each one.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    Column(modifier) {
        // The header row appears when either label or hint is present; with only a hint, the label
        // Text gets an empty string so its weight still pushes the hint to the right edge.
        if (label != null || hint != null) {
            Row(Modifier.padding(bottom = 2.dp), verticalAlignment = Alignment.Top) {
                Text(label ?: "", Modifier.weight(1f), color = textMuted, fontSize = 11.sp)
                if (hint != null) {
                    // The hint's colour reflects the error flag: red when error is true, green
                    // otherwise.
                    Text(hint, color = if (error) red else green, fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace)
                }
            }
        }
        // Border colour priority is error, then focus, then the plain border, so an invalid field
        // stays red even while it is being edited; the background switches to surface2 when the
        // field is disabled.
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 34.dp)
                .background(if (enabled) Color.White else surface2, FieldShape)
                .border(1.dp, if (error) red else if (focused) winBlue else border, FieldShape)
                .padding(horizontal = 8.dp, vertical = 7.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // The placeholder is drawn in the same Box, underneath the text field, and only while
            // value is empty, so it disappears with the first typed character.
            if (value.isEmpty()) {
                Text(placeholder, color = Color(0xFF9A9A9A), fontSize = 13.sp, maxLines = 1)
            }
            // onValueChange caps input at maxLength: with maxLength 4, pasting "123456" forwards
            // "1234", and null means no limit. Because value comes from the caller, the field
            // shows only what the caller stores back.
            BasicTextField(
                value = value,
                onValueChange = { if (maxLength == null || it.length <= maxLength) onValueChange(it) else onValueChange(it.take(maxLength)) },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                textStyle = TextStyle(
                    color = textMain,
                    fontSize = 13.sp,
                    fontFamily = if (mono) FontFamily.Monospace else FontFamily.Default,
                ),
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = singleLine,
                maxLines = maxLines,
                visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
                interactionSource = interaction,
                cursorBrush = SolidColor(winBlue),
            )
        }
    }
}

/** Выпадающий список: ▾ справа */
@Composable
fun CompactDropdown(
    label: String?,
    value: String,
    options: List<Pair<String, String>>,
    enabled: Boolean,
    placeholder: String = "Выберите…",
    modifier: Modifier = Modifier,
    disabledValues: Set<String> = emptySet(),
    onSelect: (String) -> Unit,
) {
    // The open flag is local to each dropdown; clicking the row sets it, and both dismissal and
    // any selection clear it.
    var open by remember { mutableStateOf(false) }
    Column(modifier) {
        if (label != null) Text(label, Modifier.padding(bottom = 2.dp), color = textMuted, fontSize = 11.sp)
        Box {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(34.dp)
                    .background(if (enabled) Color.White else surface2, FieldShape)
                    .border(1.dp, if (open) winBlue else border, FieldShape)
                    .clickable(enabled = enabled) { open = true }
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An empty value shows the placeholder in grey; long values are cut to one line
                // with an ellipsis, and weight(1f) leaves room for the arrow glyph.
                Text(
                    if (value.isEmpty()) placeholder else value,
                    Modifier.weight(1f),
                    color = if (value.isEmpty()) Color(0xFF9A9A9A) else textMain,
                    fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text("\u25BE", color = if (enabled) textMain else Color(0xFF9A9A9A), fontSize = 14.sp)
            }
            // DropdownMenu anchors to the enclosing Box, so the menu opens at the field row.
            DropdownMenu(
                expanded = open,
                onDismissRequest = { open = false },
                modifier = Modifier.background(Color.White),
            ) {
                // Each option is a pair of (value passed to onSelect, text shown). An option whose
                // value is in disabledValues is drawn muted and bold and cannot be clicked.
                // Selecting an option reports its value, not its text, and closes the menu. An
                // empty options list opens a menu with no items.
                options.forEach { (v, t) ->
                    val disabled = v in disabledValues
                    DropdownMenuItem(
                        text = {
                            Text(
                                t,
                                color = if (disabled) textMuted else Color.Black,
                                fontSize = 13.sp,
                                fontWeight = if (disabled) FontWeight.Bold else FontWeight.Normal,
                            )
                        },
                        enabled = !disabled,
                        onClick = { onSelect(v); open = false },
                        modifier = Modifier.height(34.dp),
                    )
                }
            }
        }
    }
}

@Composable
fun WinButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: BtnKind = BtnKind.DEFAULT,
    enabled: Boolean = true,
    height: Int = 34,
    fontSize: Int = 12,
) {
    // Colours resolve as background, text and border. A disabled button gets the grey triple
    // whatever its kind, and any kind other than PRIMARY, DANGER or SUCCESS falls back to the
    // default face.
    val (bg, fg, bd) = when {
        !enabled -> Triple(Color(0xFFF5F5F5), Color(0xFF9A9A9A), Color(0xFFCCCCCC))
        kind == BtnKind.PRIMARY -> Triple(winBlue, Color.White, Color(0xFF004A80))
        kind == BtnKind.DANGER  -> Triple(errBg, errText, errBorder)
        kind == BtnKind.SUCCESS -> Triple(green, Color.White, Color(0xFF1E7E34))
        else -> Triple(btnFace, textMain, btnBorder)
    }
    // height and fontSize are plain Ints converted to dp and sp here; clickable is disabled
    // together with the colours, so onClick never runs when enabled is false.
    Box(
        modifier
            .height(height.dp)
            .background(bg, FieldShape)
            .border(1.dp, bd, FieldShape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) { Text(text, color = fg, fontSize = fontSize.sp, fontWeight = FontWeight.SemiBold, maxLines = 1) }
}

/** "Панель": заголовок + контент */
@Composable
fun Panel(
    modifier: Modifier = Modifier,
    title: String? = null,
    titleRight: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Children are spaced 6 dp apart, and the title row counts as one of them.
    Column(
        modifier
            .fillMaxWidth()
            .background(surface1, RoundedCornerShape(4.dp))
            .border(1.dp, borderLight, RoundedCornerShape(4.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        if (title != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), color = winBlueDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // titleRight runs inside the title Row's scope, so it can use weight or vertical
                // alignment; the title takes the remaining width and pushes it to the right. It is
                // drawn only when title is non-null.
                titleRight?.invoke(this@Row)
            }
        }
        content()
    }
}

@Composable
fun Badge(text: String, color: Color) {
    // The background is applied before the padding, so the coloured fill includes the padding
    // around the text; the text is always white on the given colour.
    Text(
        text,
        Modifier
            .background(color, RoundedCornerShape(3.dp))
            .padding(horizontal = 5.dp, vertical = 1.dp),
        color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold
    )
}

/** ключ-значение */
@Composable
fun KeyValue(label: String, value: String, mono: Boolean = true) {
    // The label column is fixed at 120 dp so values line up across rows; a longer label wraps
    // inside that width.
    Row(Modifier.fillMaxWidth().padding(vertical = 1.dp), verticalAlignment = Alignment.Top) {
        Text(label, Modifier.width(120.dp), color = textMuted, fontSize = 12.sp)
        // An empty value shows a dash instead of leaving a blank cell; values use the monospace
        // font unless mono is set to false.
        Text(value.ifEmpty { "—" }, color = textMain, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = if (mono) FontFamily.Monospace else FontFamily.Default)
    }
}
