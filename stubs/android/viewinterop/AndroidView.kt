// Stand-in for androidx.compose.ui.viewinterop.AndroidView: makes the view once, applies update and,
// inside an activity, puts it into the activity's view tree while it is composed (it is not drawn
// in the Compose scene).
package androidx.compose.ui.viewinterop

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

@Composable
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier, update: (T) -> Unit = {}) {
    val ctx = LocalContext.current
    val view = remember { factory(ctx) }
    DisposableEffect(view) {
        (ctx as? Activity)?.addContentView(view, ViewGroup.LayoutParams(-1, -1))
        onDispose { (view.parent as? ViewGroup)?.removeView(view) }
    }
    update(view)
}
