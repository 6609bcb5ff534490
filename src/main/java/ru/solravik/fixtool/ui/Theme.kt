/*
 * Defines a fixed light palette as top-level colors, maps part of it into a Material 3 color
 * scheme and a small-size typography, and applies both through FixToolTheme. Colors the scheme
 * does not carry, such as logBg, stay public for direct use.
 */
package ru.solravik.fixtool.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

// ───────────────────────── Тема ─────────────────────────
val bg = Color(0xFFF0F0F0)
val surface1 = Color(0xFFFFFFFF)
val surface2 = Color(0xFFF5F5F5)
val winBlue = Color(0xFF0078D7)     // основной акцент
val winBlueDark = Color(0xFF005A9E)
val headerDark = Color(0xFF0D2A47)
/**
 * Alias of winBlue, so changing winBlue also shifts the gradient's end.
 */
val accent = winBlue
val green = Color(0xFF28A745)
val red = Color(0xFFE81123)
val amber = Color(0xFFE67E22)
val textMain = Color(0xFF333333)
val textMuted = Color(0xFF666666)
val border = Color(0xFFB0B0B0)
val borderLight = Color(0xFFE0E0E0)
val selBg = Color(0xFFE5F1FB)
val selBorder = Color(0xFFCCE4F7)
val btnFace = Color(0xFFF3F3F3)
val btnBorder = Color(0xFFADADAD)
val errBg = Color(0xFFFFEBEE)
val errBorder = Color(0xFFEF9A9A)
val errText = Color(0xFFC62828)
val logBg = Color(0xFF1E1E1E)

val HeaderGradient = Brush.horizontalGradient(listOf(headerDark, winBlueDark, accent))

/**
 * Roles not listed keep lightColorScheme defaults.
 */
private val Scheme = lightColorScheme(
    primary = winBlue,
    onPrimary = Color.White,
    secondary = green,
    background = bg,
    onBackground = textMain,
    surface = surface1,
    onSurface = textMain,
    surfaceVariant = surface2,
    onSurfaceVariant = textMuted,
    error = red,
    outline = border,
)

/**
 * Each listed role gets a TextStyle holding only a size, so its default weight and line height are
 * dropped; unlisted roles keep Typography defaults.
 */
private val Type = Typography(
    titleMedium = TextStyle(fontSize = 13.sp),
    bodyLarge = TextStyle(fontSize = 13.sp),
    bodyMedium = TextStyle(fontSize = 12.sp),
    bodySmall = TextStyle(fontSize = 11.sp),
    labelLarge = TextStyle(fontSize = 12.sp),
)

@Composable
fun FixToolTheme(content: @Composable () -> Unit) {
    // Shapes stay at MaterialTheme defaults.
    MaterialTheme(colorScheme = Scheme, typography = Type, content = content)
}
