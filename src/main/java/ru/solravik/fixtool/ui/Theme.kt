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
val Bg = Color(0xFFF0F0F0)
val Surface1 = Color(0xFFFFFFFF)
val Surface2 = Color(0xFFF5F5F5)
val WinBlue = Color(0xFF0078D7)     // основной акцент
val WinBlueDark = Color(0xFF005A9E)
val HeaderDark = Color(0xFF0D2A47)
val Accent = WinBlue
val Green = Color(0xFF28A745)
val Red = Color(0xFFE81123)
val Amber = Color(0xFFE67E22)
val TextMain = Color(0xFF333333)
val TextMuted = Color(0xFF666666)
val Border = Color(0xFFB0B0B0)
val BorderLight = Color(0xFFE0E0E0)
val SelBg = Color(0xFFE5F1FB)
val SelBorder = Color(0xFFCCE4F7)
val BtnFace = Color(0xFFF3F3F3)
val BtnBorder = Color(0xFFADADAD)
val ErrBg = Color(0xFFFFEBEE)
val ErrBorder = Color(0xFFEF9A9A)
val ErrText = Color(0xFFC62828)
val LogBg = Color(0xFF1E1E1E)

val HeaderGradient = Brush.horizontalGradient(listOf(HeaderDark, WinBlueDark, Accent))

private val Scheme = lightColorScheme(
    primary = WinBlue,
    onPrimary = Color.White,
    secondary = Green,
    background = Bg,
    onBackground = TextMain,
    surface = Surface1,
    onSurface = TextMain,
    surfaceVariant = Surface2,
    onSurfaceVariant = TextMuted,
    error = Red,
    outline = Border,
)

private val Type = Typography(
    titleMedium = TextStyle(fontSize = 13.sp),
    bodyLarge = TextStyle(fontSize = 13.sp),
    bodyMedium = TextStyle(fontSize = 12.sp),
    bodySmall = TextStyle(fontSize = 11.sp),
    labelLarge = TextStyle(fontSize = 12.sp),
)

@Composable
fun FixToolTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = Scheme, typography = Type, content = content)
}
