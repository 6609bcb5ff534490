package ru.solravik.fixtool

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.solravik.fixtool.host.AppHost
import ru.solravik.fixtool.host.AppHost.show
import ru.solravik.fixtool.host.FakeServer
import ru.solravik.fixtool.host.SimPrinters
import ru.solravik.fixtool.usb.UsbSim
import ru.solravik.fixtool.vm.UiState

/** Приложение из MainActivity против сервера-заглушки, вход выполнен. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = FakeServer()
    lateinit var app: MainActivity

    @After fun stopServer() = server.stop()

    fun ComposeUiTest.loggedIn(printers: UsbSim.Backend? = SimPrinters.standard()): MainActivity {
        app = AppHost.start(server, printers)
        show(app)
        app.vm.login(FakeServer.USER, FakeServer.PASSWORD)
        await { it.loggedIn }
        return app
    }

    fun ComposeUiTest.await(ms: Long = 10000, cond: (UiState) -> Boolean) {
        waitUntil(timeoutMillis = ms) { cond(app.vm.state.value) }
        waitForIdle()
    }
}
