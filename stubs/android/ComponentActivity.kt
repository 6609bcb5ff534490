// Stand-in for androidx.activity (not served by Maven Central): only the members FixTool calls.
// The activity keeps the content that setContent gives it, for the host (a Compose scene) to show,
// and hands activity results to the launchers registered by rememberLauncherForActivityResult.
package androidx.activity

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    var content: (@Composable () -> Unit)? = null
    val resultCallbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    @Deprecated("Activity result API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultCallbacks[requestCode]?.invoke(resultCode, data)
    }
}
