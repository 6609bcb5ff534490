// Stand-in for androidx.core.content.FileProvider: a content Uri of the authority for a file.
package androidx.core.content

import android.content.Context
import android.net.Uri
import java.io.File

object FileProvider {
    @JvmStatic
    fun getUriForFile(context: Context, authority: String, file: File): Uri =
        Uri.Builder().scheme("content").authority(authority).path("root" + file.canonicalPath).build()
}
