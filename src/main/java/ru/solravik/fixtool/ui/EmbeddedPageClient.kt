/*
 * Reacts to a WebView's page lifecycle. After each load finishes, it may inject a script that
 * stretches html and body to full height, logs the view's measured size under the tag, and then
 * runs the optional callback. Only main-frame errors are logged, and every navigation stays inside
 * the WebView.
 */
package ru.solravik.fixtool.ui

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import ru.solravik.fixtool.vm.MainViewModel

/** WebViewClient: optionally force the page to 100% height, log loads and failures. */
class EmbeddedPageClient(
    private val fixEmbedHeight: Boolean,
    private val vm: MainViewModel,
    private val tag: String,
    private val onPageLoaded: (() -> Unit)?,
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        if (fixEmbedHeight) {
            // Setting both elements to 100% and then firing a resize event lets page scripts that
            // size themselves on resize recompute against the full height; the script's result is
            // discarded.
            view.evaluateJavascript(
                "(function(){document.documentElement.style.height='100%';" +
                    "document.body.style.height='100%';" +
                    "window.dispatchEvent(new Event('resize'));})()",
                null,
            )
        }
        vm.log("$tag: page loaded, viewport ${view.width}x${view.height}")
        onPageLoaded?.invoke()
    }

    override fun onReceivedError(view: WebView, req: WebResourceRequest, err: WebResourceError) {
        // Failures of subresources such as images are skipped, so the log shows only errors that
        // affect the page itself.
        if (req.isForMainFrame) vm.log("$tag: load error ${err.errorCode} ${err.description}")
    }

    /**
     * Returning false lets the WebView load every link itself instead of handing it to another
     * app.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = false
}
