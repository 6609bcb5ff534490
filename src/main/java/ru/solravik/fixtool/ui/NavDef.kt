/*
 * Bundles a NavItem with integer label and icon values and an optional tint.
 */
package ru.solravik.fixtool.ui

import androidx.compose.ui.graphics.Color
import ru.solravik.fixtool.vm.NavItem

internal data class NavDef(
    val item: NavItem,
    val label: Int,
    val icon: Int,
    val tint: Color? = null,
)
