// Stand-ins for the Android-only parts of Compose UI: LocalContext, string and painter resources,
// AndroidView. Strings and drawn vectors come from the app's Android resources.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("LocalContext not provided") }
