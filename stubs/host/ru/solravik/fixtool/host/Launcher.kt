// Starts FixTool as a person would see it: MainActivity under Robolectric, the server stand-in on
// 127.0.0.1 and the simulated printers as UsbSim.backend; the activity's content is shown in a
// Compose scene and its first screen is written to target/screen.png.
package ru.solravik.fixtool.host

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import javax.imageio.ImageIO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.solravik.fixtool.MainActivity
import ru.solravik.fixtool.usb.UsbSim

/** Запуск приложения: сервер-заглушка, принтеры-симуляторы, MainActivity. */
object AppHost {
    fun start(server: FakeServer, printers: UsbSim.Backend? = SimPrinters.standard()): MainActivity {
        UsbSim.backend = printers
        RuntimeEnvironment.getApplication().getSharedPreferences("fixtool", Context.MODE_PRIVATE)
            .edit().putString("server", server.address).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @OptIn(ExperimentalTestApi::class)
    fun ComposeUiTest.show(activity: ComponentActivity) = setContent { activity.content!!() }
}

@RunWith(RobolectricTestRunner::class)
class Launcher {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun start() = runComposeUiTest {
        val server = FakeServer()
        val activity = AppHost.start(server)
        with(AppHost) { show(activity) }
        waitForIdle()
        val out = File(System.getProperty("shot.dir", "target"), "screen.png")
        ImageIO.write(onRoot().captureToImage().toAwtImage(), "png", out)
        println("FixTool started: server ${server.address}, screenshot ${out.absolutePath}")
        server.stop()
    }
}
