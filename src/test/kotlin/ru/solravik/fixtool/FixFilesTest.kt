package ru.solravik.fixtool

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.solravik.fixtool.host.FakeServer
import ru.solravik.fixtool.host.SimPrinters
import ru.solravik.fixtool.usb.PrinterInfo
import ru.solravik.fixtool.usb.UsbSim
import ru.solravik.fixtool.vm.DecodeInfo
import ru.solravik.fixtool.vm.NavItem
import ru.solravik.fixtool.vm.Stage

@OptIn(ExperimentalTestApi::class)
class FixFilesTest : AppTest() {
    private val printer = SimPrinters.samsung()

    @Test
    fun orderNeedsFundsThenFixIsDownloadedAndFlashed() = runComposeUiTest {
        loggedIn(SimPrinters(listOf(printer)))
        onNodeWithText("Разрешить").performClick()
        await { it.info != null }
        onNodeWithText("Проверить").performClick()
        await { it.decode != null }
        onNodeWithText("Цена: 15.0 RUB").assertExists()
        onNodeWithText("Заказать фикс").performClick()
        await { it.alert != null }
        onNodeWithText("Недостаточно средств на балансе").assertExists()

        server.giveMoney(FakeServer.USER, 20.0)
        onNodeWithText("Заказать фикс").performClick()
        await { it.files.isNotEmpty() }
        onNodeWithText("Прошить").performClick()
        await { it.flashSuccess == true }
        onNodeWithText("Прошивка завершена").assertExists()
        onNodeWithText("Баланс: 5.00 RUB").assertExists()
        val fix = server.blobs.getValue("fix_${app.vm.state.value.prnId}.bin")
        assertArrayEquals(fix, printer.written.toByteArray())
        assertEquals("FIX|Samsung|M2070|ZDFBB8KJ9C00123|", String(fix, 0, 34))
    }

    @Test
    fun loadedFirmwareFlashesWithoutServer() = runComposeUiTest {
        loggedIn(SimPrinters(listOf(printer)))
        onNodeWithText("Разрешить").performClick()
        await { it.info != null }
        val data = ByteArray(50000) { (it % 251).toByte() }
        UsbSim.events!!.loadFirmware("local.bin", data, PrinterInfo(brand = "Samsung", model = "M2070"), DecodeInfo(true, 0.0, "RUB", true, "LOCAL"))
        await { it.files == listOf("local.bin") }
        onNodeWithText("Прошить").performClick()
        await { it.flashSuccess == true }
        assertArrayEquals(data, printer.written.toByteArray())
        onNodeWithText("Сбросить").performClick()
        await { it.flashSuccess == null && it.files.isEmpty() }
    }

    @Test
    fun filesTabListsFiltersSavesAndShares() = runComposeUiTest {
        val a = loggedIn(SimPrinters(listOf(printer)))
        a.vm.select(NavItem.FIRMWARE)
        await { it.catalogFiles.isNotEmpty() }
        onNodeWithText("SAMSUNG  (2)").assertExists()
        onNodeWithText("XEROX  (1)").assertExists()
        onNodeWithText("Samsung M2070 dump").assertDoesNotExist()
        onNode(hasSetTextAction()).performTextInput("M2020")
        onNodeWithText("SAMSUNG  (1)").assertExists()
        onNodeWithText("XEROX  (1)").assertDoesNotExist()

        onNodeWithContentDescription("samsung_m2020_v3.00.01.05.bin").performClick()
        onNodeWithText("Сохранить").performClick()
        await { it.savedPath != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertArrayEquals(server.blobs.getValue("samsung_m2020_v3.00.01.05.bin"), File(a.vm.state.value.savedPath!!).readBytes())
        assertEquals("Файл сохранён: ${a.vm.state.value.savedPath}", ShadowToast.getTextOfLatestToast())

        onNodeWithContentDescription("samsung_m2020_v3.00.01.05.bin").performClick()
        onNodeWithText("Telegram").performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil(timeoutMillis = 5000) { shadowOf(Looper.getMainLooper()).idle(); app.peekNextStartedActivity() != null }
        val sent = app.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("org.telegram.messenger", sent.`package`)
        val uri = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("ru.solravik.fixtool.fileprovider", uri.authority)

        a.vm.select(NavItem.DUMPS)
        await { it.filesType == "dump" && it.catalogFiles.size == 2 }
        a.vm.setFilesBrand("Xerox")
        await { it.filesBrand == "Xerox" }
        onNodeWithText("Xerox 3020 dump").assertExists()
        onNodeWithText("Samsung M2070 dump").assertDoesNotExist()

        server.blobs.remove("xerox_3020_dump.bin")
        onNodeWithContentDescription("xerox_3020_dump.bin").performClick()
        onNodeWithText("Сохранить").performClick()
        waitUntil(timeoutMillis = 5000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "Не удалось сохранить файл" }
        assertEquals(Stage.IDLE, a.vm.state.value.stage)
    }
}
