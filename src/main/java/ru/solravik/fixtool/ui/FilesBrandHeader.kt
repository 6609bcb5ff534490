/*
 * Draws the header row for one brand group in a lazy list: the brand in upper case followed by the
 * number of entries, set on a rounded, highlighted background. Only the size of list is read.
 */
package ru.solravik.fixtool.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.solravik.fixtool.vm.FileEntry

internal class FilesBrandHeader(private val brand: String, private val list: List<FileEntry>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // For brand epson with 3 entries the text reads "EPSON  (3)", with two spaces. The
        // background comes before the padding, so the tinted rounded box also covers the 8dp by
        // 4dp inner padding.
        Text("${brand.uppercase()}  (${list.size})", modifier = Modifier.fillMaxWidth().background(selBg, RoundedCornerShape(3.dp)).padding(horizontal = 8.dp, vertical = 4.dp), color = winBlueDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
