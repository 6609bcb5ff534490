package ru.solravik.fixtool

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.solravik.fixtool.host.SimPrinters
import ru.solravik.fixtool.usb.FramedReader
import ru.solravik.fixtool.usb.PantumReader
import ru.solravik.fixtool.usb.PrinterInfo
import ru.solravik.fixtool.usb.PrinterLink

@OptIn(ExperimentalTestApi::class)
class UsbTest : AppTest() {
    @Test
    fun scanPermissionAndReadPantum() = runComposeUiTest {
        loggedIn(SimPrinters(listOf(SimPrinters.pantum(), SimPrinters.mute())))
        onNodeWithText("Pantum  232B:0600  ").assertExists()
        onAllNodesWithText("Разрешить")[0].performClick()
        await(60000) { it.info != null }
        for (v in listOf("P2500W", "CB7A012345", "V1.4.20", "128", "76", "P2500W V1.4.20")) onNodeWithText(v).assertExists()
        onNodeWithText("[INFO] Pantum USB response for RAM: \"128\"", substring = true).assertExists()
    }

    @Test
    fun deviceWithoutAnswerGivesReadError() = runComposeUiTest {
        loggedIn(SimPrinters(listOf(SimPrinters.mute())))
        onNodeWithText("Разрешить").performClick()
        await { it.alert != null }
        onNodeWithText("Не удалось прочитать принтер").assertExists()
        assertNull(app.vm.state.value.info)
        val events = ru.solravik.fixtool.usb.UsbSim.events!!
        events.detached(app.vm.state.value.devices.single().key)
        await { it.devices.isEmpty() }
        onNodeWithText("Принтеры не найдены").assertExists()
        events.attached()
        await { it.devices.size == 1 }
    }

    @Test
    fun pantumQueryListDependsOnModelId() = runTest {
        val old = PrinterInfo(pid = 0x0600)
        PantumReader.read(SimPrinters.pantum(), old) {}
        assertEquals("V1.4.20", old.version)
        assertEquals("", old.hashboot)
        assertEquals("12345678", old.deviceCode)
        val new = PrinterInfo(pid = 0x0839)
        PantumReader.read(SimPrinters.pantum(), new) {}
        assertEquals("4.9.118", new.version)
        assertEquals("0", new.hashboot)
    }

    @Test
    fun framedReaderJoinsSplitReads() {
        val chunks = ArrayDeque(listOf(byteArrayOf(1, 2, 3), byteArrayOf(), byteArrayOf(4, 5, 6, 7)))
        val link = object : PrinterLink {
            override val name = "split"
            override fun open() = true
            override fun write(data: ByteArray, offset: Int, length: Int, timeoutMs: Int) = length
            override fun read(buf: ByteArray, timeoutMs: Int): Int {
                val c = chunks.removeFirstOrNull() ?: return 0
                c.copyInto(buf); return c.size
            }
            override fun deviceId1284(): String? = null
            override fun softReset() = true
            override fun close() {}
        }
        val r = FramedReader(link)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), r.readExact(5, 500))
        assertArrayEquals(byteArrayOf(6, 7), r.readExact(2, 500))
        assertNull(r.readExact(1, 100))
    }
}
