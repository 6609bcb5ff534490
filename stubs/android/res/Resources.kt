// Stand-in for androidx.compose.ui.res on Android: strings through LocalContext; a painter draws the
// drawable's <vector> from the app's resources (its size, viewport and filled paths).
package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import org.xmlpull.v1.XmlPullParser

@Composable
fun stringResource(id: Int, vararg formatArgs: Any): String =
    LocalContext.current.resources.getString(id, *formatArgs)

@Composable
fun painterResource(id: Int): Painter {
    val res = LocalContext.current.resources
    val vector = remember(id) {
        val xml = res.getXml(id)
        val attr = { name: String -> xml.getAttributeValue("http://schemas.android.com/apk/res/android", name) }
        lateinit var builder: ImageVector.Builder
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.eventType != XmlPullParser.START_TAG) continue
            when (xml.name) {
                "vector" -> builder = ImageVector.Builder(res.getResourceName(id),
                    attr("width").removeSuffix("dip").toFloat().dp, attr("height").removeSuffix("dip").toFloat().dp,
                    attr("viewportWidth").toFloat(), attr("viewportHeight").toFloat())
                "path" -> builder.addPath(addPathNodes(attr("pathData")),
                    fill = SolidColor(Color(android.graphics.Color.parseColor(attr("fillColor")))))
            }
        }
        builder.build()
    }
    return rememberVectorPainter(vector)
}
