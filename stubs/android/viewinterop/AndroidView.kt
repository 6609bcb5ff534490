// Stand-in for androidx.compose.ui.viewinterop.AndroidView: the view is made on Android's main looper
// (Compose runs elsewhere here) and, inside an activity, joins the activity's view tree while it is
// composed; update runs there too. The view is not drawn in the Compose scene.
package androidx.compose.ui.viewinterop

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

@Composable
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier, update: (T) -> Unit = {}) {
    val ctx = LocalContext.current
    val main = remember { Handler(Looper.getMainLooper()) }
    var view by remember { mutableStateOf<T?>(null) }
    DisposableEffect(Unit) {
        main.post { view = factory(ctx).also { (ctx as? Activity)?.addContentView(it, ViewGroup.LayoutParams(-1, -1)) } }
        onDispose { main.post { view?.let { v -> (v.parent as? ViewGroup)?.removeView(v) } } }
    }
    view?.let { v -> SideEffect { main.post { update(v) } } }
}
