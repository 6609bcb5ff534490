/*
 * Sends a WebView's JavaScript console output to the view model log, prefixed with the tag, and
 * answers page file-chooser requests by launching an activity-result picker. The pending file
 * callback sits in slot 0 of a one-element array shared through the constructor, so code holding
 * the same array can later deliver the picked URIs to it.
 */
package ru.solravik.fixtool.ui

import android.content.Intent
import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import ru.solravik.fixtool.vm.MainViewModel

class EmbeddedPageChromeClient(
    private val vm: MainViewModel,
    private val tag: String,
    private val fileCallback: Array<ValueCallback<Array<Uri>>?>,
    private val picker: ManagedActivityResultLauncher<Intent, ActivityResult>,
) : WebChromeClient() {
    override fun onConsoleMessage(m: ConsoleMessage): Boolean {
        // Returning true marks the message as handled, so WebView does not log it again.
        vm.log("$tag js: ${m.message()} (${m.lineNumber()})")
        return true
    }

    override fun onShowFileChooser(view: WebView, cb: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
        // An earlier chooser that is still pending gets null, which WebView treats as a
        // cancellation, so it is not left waiting when a new request replaces it.
        fileCallback[0]?.onReceiveValue(null)
        fileCallback[0] = cb
        try {
            picker.launch(params.createIntent())
        } catch (e: Exception) {
            // When the launch fails, the slot is cleared and false is returned, telling WebView
            // that no chooser opened and that cb will not be called.
            fileCallback[0] = null
            return false
        }
        return true
    }
}
