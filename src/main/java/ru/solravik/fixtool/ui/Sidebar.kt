/*
 * Draws the app's navigation sidebar from fixed lists of rows, and the caller owns all state. The
 * selection, collapsed flag, unread count and user data come in as parameters, and clicks go out
 * through onSelect, onToggle and onLogout. Sidebar passes the collapsed flag to every helper. In
 * collapsed mode the helpers drop section titles, the divider and inline labels, and they show
 * small captions under icons instead. The only state kept here is the animated width and the
 * scroll position.
 */
package ru.solravik.fixtool.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.solravik.fixtool.R
import ru.solravik.fixtool.vm.NavItem

/** Верхний цвет градиента сайдбара. */
val SidebarTop = Color(0xFF1A3A5C)
/**
 * Vertical gradient from SidebarTop to headerDark that fills the whole sidebar column, including
 * its padding, because the background is applied before the padding.
 */
private val SidebarGradient = Brush.verticalGradient(listOf(SidebarTop, headerDark))
/** Фон активного пункта. */
private val ActiveGradient = Brush.linearGradient(listOf(winBlue, winBlueDark))
/**
 * ItemText is the default colour for inactive labels and for icons that have no tint of their own.
 */
private val ItemText = Color(0xD9FFFFFF)     // rgba(255,255,255,.85)
private val SectionText = Color(0x59FFFFFF)  // rgba(255,255,255,.35)
private val DividerColor = Color(0x1AFFFFFF) // rgba(255,255,255,.10)
private val UserIcon = Color(0xFF66C2FF)     // #66c2ff
private val BadgeRed = Color(0xFFDC3545)

/**
 * List order is the on-screen order of the rows. An optional fourth argument sets the icon tint
 * for an inactive row only; an active row is always tinted white.
 */
private val MAIN = listOf(
    NavDef(NavItem.USB, R.string.nav_usb, R.drawable.ic_nav_tools),
    NavDef(NavItem.MANUAL, R.string.nav_manual, R.drawable.ic_nav_edit),
    NavDef(NavItem.SOLRAVIK, R.string.nav_solravik, R.drawable.ic_nav_chip, Color(0xFFF59E0B),),
    NavDef(NavItem.EPSON, R.string.nav_epson, R.drawable.ic_nav_print, Color(0xFF00FF88)),
)
private val FILES = listOf(
    NavDef(NavItem.FIRMWARE, R.string.nav_orig, R.drawable.ic_nav_file),
    NavDef(NavItem.DUMPS, R.string.nav_dumps, R.drawable.ic_nav_chip),
)
private val SERVICE = listOf(
    NavDef(NavItem.PRICES, R.string.nav_price, R.drawable.ic_nav_tags),
    NavDef(NavItem.ORDERS, R.string.nav_orders, R.drawable.ic_nav_history),
    NavDef(NavItem.PAYMENT, R.string.nav_payment, R.drawable.ic_nav_wallet, Color(0xFF7CD992)),
)
/**
 * Kept apart from the lists because it is drawn below the service group and is the only row that
 * receives the unread count as a badge.
 */
private val SUPPORT = NavDef(NavItem.SUPPORT, R.string.nav_support, R.drawable.ic_nav_support)

/**
 * Сайдбар.
 * Ширина: раскрыт 185 / свёрнут 44 dp, анимируется за 300 мс.
 * Раскрытый: разделы с заголовками, внизу «Поддержка» и панель пользователя.
 * Свёрнутый: только иконки + бейдж поддержки, без заголовков разделов и разделителя.
 */
@Composable
fun Sidebar(
    selected: NavItem,
    collapsed: Boolean,
    unread: Int,
    email: String,
    userType: String,
    isBeta: Boolean,
    onSelect: (NavItem) -> Unit,
    onLogout: () -> Unit,
    onToggle: () -> Unit,
) {
    // The collapsed flag switches the layout at once, while the width takes 300 ms to reach the
    // target. When expanding, the expanded layout is therefore drawn at widths growing from 44 dp;
    // the single-line, clipped labels keep it from wrapping meanwhile.
    val width by animateDpAsState(
        targetValue = if (collapsed) 44.dp else 185.dp,
        animationSpec = tween(300),
        label = "sidebar",
    )
    // The padding sits before verticalScroll, so it stays fixed around the scrolling content
    // instead of scrolling with it.
    Column(
        modifier = Modifier
            .width(width)
            .fillMaxHeight()
            .background(SidebarGradient)
            .padding(horizontal = if (collapsed) 4.dp else 6.dp, vertical = 8.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Кнопка сворачивания — справа в раскрытом виде, по центру в свёрнутом.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(4.dp))
                .clickable { onToggle() }
                .padding(vertical = 4.dp),
            contentAlignment = if (collapsed) Alignment.Center else Alignment.CenterEnd,
        ) {
            // The glyph shows the direction the toggle will move: "»" expands a collapsed sidebar
            // and "«" collapses an expanded one.
            Text(
                text = if (collapsed) "»" else "«",
                modifier = Modifier.padding(horizontal = if (collapsed) 0.dp else 10.dp),
                color = ItemText,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // Only the first heading passes first = true, which gives it 4 dp of top padding instead
        // of 10 dp. Section draws nothing at all while collapsed.
        Section(stringResource(R.string.nav_section_main), collapsed, first = true)
        // A row is active when its item equals selected. The badge argument is 0, so rows in these
        // groups never show a badge.
        MAIN.forEach { NavRow(it, it.item == selected, collapsed, 0) { onSelect(it.item) } }

        Section(stringResource(R.string.nav_section_files), collapsed)
        FILES.forEach { NavRow(it, it.item == selected, collapsed, 0) { onSelect(it.item) } }

        Section(stringResource(R.string.nav_section_service), collapsed)
        SERVICE.forEach { NavRow(it, it.item == selected, collapsed, 0) { onSelect(it.item) } }

        Spacer(Modifier.weight(1f))
        // The 1 dp line is inset 12 dp on each side and appears only in expanded mode.
        if (!collapsed) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .height(1.dp)
                    .background(DividerColor),
            )
        }
        // unread becomes the badge: a red dot when collapsed, a number pill when expanded, and
        // nothing when it is zero or negative.
        NavRow(SUPPORT, selected == NavItem.SUPPORT, collapsed, unread) {
            onSelect(NavItem.SUPPORT)
        }
        UserPanel(collapsed, email, userType, isBeta, onLogout)
    }
}

/**
 * Section renders the title in upper case on a single line at 9 sp, with letter spacing, in the
 * dim section colour.
 */
@Composable
private fun Section(title: String, collapsed: Boolean, first: Boolean = false) {
    if (collapsed) return
    Text(
        text = title.uppercase(),
        modifier = Modifier.padding(start = 12.dp, top = if (first) 4.dp else 10.dp, end = 12.dp, bottom = 3.dp),
        color = SectionText,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.5.sp,
        maxLines = 1,
    )
}

/**
 * NavRow builds the clip and the active background first and adds clickable afterwards. The press
 * feedback therefore stays inside the rounded 4 dp shape.
 */
@Composable
private fun NavRow(
    def: NavDef,
    active: Boolean,
    collapsed: Boolean,
    badge: Int,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(4.dp)
    // An inactive row gets only full width and the clip; the shadow and gradient fill are added
    // only while the row is active.
    val base = Modifier
        .fillMaxWidth()
        .clip(shape)
        .then(
            if (active) Modifier
                .shadow(2.dp, shape)
                .background(ActiveGradient, shape)
            else Modifier,
        )
    Row(
        modifier = base
            .clickable(onClick = onClick)
            .padding(horizontal = if (collapsed) 0.dp else 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (collapsed) Arrangement.Center else Arrangement.Start,
    ) {
        // The Column stacks the collapsed caption under the icon. The inner Box lets the badge dot
        // overlay the icon.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(contentAlignment = Alignment.TopStart) {
                Icon(
                    painter = painterResource(def.icon),
                    contentDescription = null,
                    modifier = Modifier.size(if (collapsed) 18.dp else 17.dp),
                    tint = when {
                        active -> Color.White
                        else -> def.tint ?: ItemText
                    },
                )
                // An 8 dp red dot in the icon's top-right corner. It is shown only when collapsed,
                // because the expanded row shows the count as text instead.
                if (collapsed && badge > 0) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .size(8.dp)
                            .background(BadgeRed, RoundedCornerShape(4.dp)),
                    )
                }
            }
            if (collapsed) CollapsedWord(stringResource(def.label), if (active) Color.White else ItemText)
        }
        // The label takes the remaining width with weight(1f), which pushes the badge to the row's
        // end. Long labels are clipped rather than ellipsized.
        if (!collapsed) {
            Spacer(Modifier.width(10.dp))
            Text(
                text = stringResource(def.label),
                modifier = Modifier.weight(1f),
                color = if (active) Color.White else ItemText,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
            // The count is printed as it is with no upper cap; for example, unread = 3 shows "3"
            // in a rounded red pill.
            if (badge > 0) {
                Text(
                    text = badge.toString(),
                    modifier = Modifier
                        .background(BadgeRed, RoundedCornerShape(10.dp))
                        .padding(horizontal = 6.dp, vertical = 1.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * UserPanel shows two layouts. Collapsed, it is a user icon with a logout caption, and tapping it
 * logs out. Expanded, it shows the email, the role line and a separate logout button.
 */
@Composable
private fun UserPanel(
    collapsed: Boolean,
    email: String,
    userType: String,
    isBeta: Boolean,
    onLogout: () -> Unit,
) {
    val shape = RoundedCornerShape(6.dp)
    // The first padding leaves an 8 dp gap above the dark box. The second padding, applied after
    // the background and border, insets the content inside the frame.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .background(Color(0x33000000), shape)
            .border(1.dp, Color(0x0DFFFFFF), shape)
            .padding(if (collapsed) 4.dp else 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        if (collapsed) {
            // In collapsed mode the whole icon-and-caption block is the logout target, because
            // there is no room for a separate button.
            Column(Modifier.clickable(onClick = onLogout), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    painter = painterResource(R.drawable.ic_nav_user),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = UserIcon,
                )
                CollapsedWord(stringResource(R.string.nav_logout), UserIcon)
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.ic_nav_user),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = Color.White,
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = email,
                    color = Color(0xE6FFFFFF),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // Matching ignores case by lowercasing first. For example, "Super-Admin" becomes
            // "super-admin" and maps to the super label, while any unrecognised value falls back
            // to the plain user label.
            val role = userType.lowercase()
            val roleText = when (role) {
                "super_admin", "superadmin", "super-admin" -> stringResource(R.string.user_type_super)
                "admin" -> stringResource(R.string.user_type_admin)
                else -> stringResource(R.string.user_type_user)
            }
            // The beta marker is appended after two spaces on the same line only when isBeta is
            // true.
            Text(
                text = roleText + (if (isBeta) "  " + stringResource(R.string.user_beta) else ""),
                color = ItemText,
                fontSize = 10.sp,
            )
            // Full-width logout button with a faint fill and border. Its clickable comes before
            // the padding, so the whole padded area responds to taps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(DividerColor, RoundedCornerShape(4.dp))
                    .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(4.dp))
                    .clickable(onClick = onLogout)
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_logout),
                    contentDescription = null,
                    modifier = Modifier.size(11.dp),
                    tint = Color.White,
                )
                Spacer(Modifier.width(4.dp))
                Text(stringResource(R.string.nav_logout), color = Color.White, fontSize = 10.sp)
            }
        }
    }
}

/** Подпись под иконкой свёрнутого сайдбара. */
@Composable
private fun CollapsedWord(text: String, color: Color) {
    // Step-based auto-size tries sizes from 7 sp down to 5 sp in 0.5 sp steps and picks the
    // largest that fits on one line within the narrow collapsed width.
    Text(text, color = color, autoSize = TextAutoSize.StepBased(5.sp, 7.sp, 0.5.sp), maxLines = 1)
}
