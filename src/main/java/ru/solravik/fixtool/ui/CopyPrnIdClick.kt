/*
 * Copies the given printer ID string to the system clipboard as plain text, then shows a short
 * toast with the info_copied message; an instance serves as a no-argument click handler.
 */
package ru.solravik.fixtool.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import ru.solravik.fixtool.R

internal class CopyPrnIdClick(private val ctx: Context, private val prnId: String) : () -> Unit {
    override operator fun invoke() {
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // This replaces the current primary clip; PrnID is only the clip's label, and the text
        // that gets pasted is prnId.
        cm.setPrimaryClip(ClipData.newPlainText("PrnID", prnId))
        Toast.makeText(ctx, ctx.getString(R.string.info_copied), Toast.LENGTH_SHORT).show()
    }
}
