package ru.solravik.fixtool

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.solravik.fixtool.host.FakeServer
import ru.solravik.fixtool.host.SimPrinters
import ru.solravik.fixtool.usb.PrinterLink
import ru.solravik.fixtool.usb.epson.D4Channel
import ru.solravik.fixtool.usb.epson.D4Error
import ru.solravik.fixtool.usb.epson.EpsonDevices
import ru.solravik.fixtool.vm.EpsonStage
import ru.solravik.fixtool.vm.NavItem

@OptIn(ExperimentalTestApi::class)
class EpsonTest : AppTest() {
    private val epson = SimPrinters.epson()
    private val before = epson.eeprom.toMap()

    private fun androidx.compose.ui.test.ComposeUiTest.selectEpson(model: String = "L3150") {
        loggedIn(SimPrinters(listOf(SimPrinters.samsung(), epson)))
        app.vm.select(NavItem.EPSON)
        await { it.epsonDevices.size == 1 }
        onNodeWithText("Epson 04B8:1188 X5E8012345").performClick()
        await { it.epsonStage == EpsonStage.IDLE && (it.epsonInfo != null || it.epsonLog.isNotEmpty()) }
    }

    private fun androidx.compose.ui.test.ComposeUiTest.confirmReset() {
        onNodeWithText("Сбросить счётчики").performClick()
        onNodeWithText("Сброс памперса").assertExists()
        val logged = app.vm.state.value.epsonLog.size
        onNodeWithText("Да").performClick()
        await { it.epsonLog.size > logged && (it.epsonStage == EpsonStage.IDLE || it.epsonStage == EpsonStage.DONE) }
    }

    @Test
    fun selectReadsInkAndWaste() = runComposeUiTest {
        selectEpson()
        onNodeWithText("Cyan 35%").assertExists()
        onNodeWithText("Камера 1 72.9%").assertExists()
        onNodeWithText("Камера 2 42.7%").assertExists()
        onNodeWithText("X5E8012345").assertExists()
        onNodeWithText("Стоимость сброса: 5.0 RUB").assertExists()
    }

    @Test
    fun resetWithoutFundsStopsAtPayment() = runComposeUiTest {
        selectEpson()
        confirmReset()
        onNodeWithText("Оплата не прошла: no funds").assertExists()
        assertEquals(before, epson.eeprom)
    }

    @Test
    fun paidResetWritesResetValues() = runComposeUiTest {
        selectEpson()
        server.giveMoney(FakeServer.USER, 5.0)
        confirmReset()
        assertEquals(EpsonStage.DONE, app.vm.state.value.epsonStage)
        assertEquals(mapOf(0x30 to 0, 0x31 to 0, 0x34 to 0, 0x35 to 0), epson.eeprom)
        onNodeWithText("Камера 1 0.0%").assertExists()
        assertTrue(app.vm.state.value.epsonLog.contains("Счётчики сброшены"))
    }

    @Test
    fun unknownModelIsUnsupported() = runComposeUiTest {
        loggedIn(SimPrinters(listOf(SimPrinters.epson("XP-999"))))
        app.vm.select(NavItem.EPSON)
        await { it.epsonDevices.size == 1 }
        app.vm.epsonSelect(app.vm.state.value.epsonDevices[0])
        await { it.epsonLog.contains("Модель не поддерживается") }
        assertEquals(null, app.vm.state.value.epsonInfo)
    }

    @Test
    fun devicesXmlParsing() {
        assertEquals(listOf(31, 15, 5, 42), listOf("0x1F", "0o17", "0b101", " 42 ").map { EpsonDevices.parseInt(it) })
        val xml = """<db><printer model="M1" brand="Epson" specs="a, b"/><devices>
            <a><service><factory>0x10 0x20</factory><keyword>0x41 0x42</keyword></service></a>
            <b><waste><query><counter><entry>0x05 0x06</entry><max>900</max></counter><counter>7<max>50</max></counter></query>
            <reset>0x05 0 0x06 1 7 0x02</reset></waste></b></devices></db>"""
        val d = EpsonDevices.parse(xml.byteInputStream()).byModel("M1")!!
        assertEquals(listOf(0x10, 0x20), d.factory.map { it.toInt() })
        assertEquals("AB", String(d.keyword))
        assertEquals(listOf(5, 6), d.waste[0].addresses)
        assertEquals(900, d.waste[0].max)
        assertEquals(listOf(7), d.waste[1].addresses)
        assertEquals(mapOf(5 to 0, 6 to 1, 7 to 2), d.reset)
        assertEquals(null, EpsonDevices.parse(xml.byteInputStream()).byModel("M2"))
    }

    @Test(expected = D4Error::class)
    fun malformedD4ReplyThrows() {
        val garbage = object : PrinterLink by SimPrinters.mute() {
            var sent = false
            override fun write(data: ByteArray, offset: Int, length: Int, timeoutMs: Int) = length.also { sent = true }
            override fun read(buf: ByteArray, timeoutMs: Int): Int {
                if (!sent) return 0
                byteArrayOf(5, 5, 0, 8, 1, 0, 0x80.toByte(), 0).copyInto(buf); sent = false; return 8
            }
        }
        D4Channel(garbage).open()
    }
}
