package ru.solravik.fixtool

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import java.util.zip.CRC32
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.solravik.fixtool.host.FakeServer
import ru.solravik.fixtool.vm.NavItem

@OptIn(ExperimentalTestApi::class)
class SolravikPaymentTest : AppTest() {
    /** Дамп NAND: страницы 2048 + 64, в spare CRC32 данных; одна страница испорчена. */
    private fun dump(): ByteArray {
        val pages = 70
        val out = ByteArray(pages * 2112) { 0xFF.toByte() }
        "MODEL=M2070;SN=ZDFBB8KJ9C00123;".toByteArray().copyInto(out, 16)
        for (p in 0 until pages) {
            val off = p * 2112
            val crc = CRC32().apply { update(out, off, 2048) }.value + if (p == 3) 1 else 0
            for (i in 0 until 4) out[off + 2049 + i] = (crc shr (24 - 8 * i)).toByte()
        }
        return out
    }

    private fun androidx.compose.ui.test.ComposeUiTest.upload(data: ByteArray) {
        loggedIn().vm.select(NavItem.SOLRAVIK)
        waitForIdle()
        onNodeWithText("Выбрать дамп").performClick()
        val started = shadowOf(app).nextStartedActivityForResult
        val f = File.createTempFile("dump", ".bin").apply { writeBytes(data) }
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        await { !it.dumpBusy && (it.dump != null || it.dumpStatus.isNotEmpty()) }
    }

    @Test
    fun dumpIsAnalysedAndPrnIdCopied() = runComposeUiTest {
        upload(dump())
        val d = app.vm.state.value.dump!!
        assertEquals(mapOf("MODEL" to "M2070", "SN" to "ZDFBB8KJ9C00123"), d.fields)
        onNodeWithText("ECC: ошибок 1").assertExists()
        onNodeWithText("Плохих блоков: 0").assertExists()
        onNodeWithText("70 pages, 2 block(s)", substring = true).assertExists()
        onNodeWithText("Копировать").performClick()
        val cm = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(d.prnId, cm.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(FakeServer.sha(String(dump(), Charsets.ISO_8859_1)).take(16).uppercase(), d.prnId)
        assertEquals("Скопировано", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nonDumpShowsError() = runComposeUiTest {
        upload(ByteArray(1000))
        onNodeWithText("Ошибка загрузки дампа: not a dump").assertExists()
        assertEquals(null, app.vm.state.value.dump)
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun paymentPageWithBridgeUpdatesBalance() = runComposeUiTest {
        loggedIn()
        onNodeWithText("Пополнить").performClick()
        val main = shadowOf(android.os.Looper.getMainLooper())
        waitUntil(timeoutMillis = 5000) { main.idle(); views(app.window.decorView).any { it is WebView } }
        val web = views(app.window.decorView).filterIsInstance<WebView>().single()
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("http://${server.address}/pay?token="))
        val bridge = shadowOf(web).getJavascriptInterface("FixTool")!!
        server.giveMoney(FakeServer.USER, 10.0)
        bridge.javaClass.getMethod("balanceChanged", String::class.java, String::class.java).invoke(bridge, "10.00", "RUB")
        await { it.balance == "10.00" }
        onNodeWithText("Баланс: 10.00 RUB").assertExists()
        app.vm.select(NavItem.USB)
        waitUntil(timeoutMillis = 5000) { main.idle(); views(app.window.decorView).none { it is WebView } }
    }
}
