// Stand-in for androidx.activity.compose: setContent keeps the content (with LocalContext) on the
// activity; a launcher starts the contract's intent for a result and parses the result back.
package androidx.activity.compose

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    this.content = { CompositionLocalProvider(LocalContext provides this) { content() } }
}

class ManagedActivityResultLauncher<I, O>(
    private val activity: ComponentActivity,
    private val contract: ActivityResultContract<I, O>,
    private val requestCode: Int,
) {
    @Suppress("DEPRECATION")
    fun launch(input: I) = activity.startActivityForResult(contract.createIntent(activity, input), requestCode)
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val callback = rememberUpdatedState(onResult)
    return remember(contract) {
        val code = activity.resultCallbacks.size + 1
        activity.resultCallbacks[code] = { resultCode, data -> callback.value(contract.parseResult(resultCode, data)) }
        ManagedActivityResultLauncher(activity, contract, code)
    }
}
