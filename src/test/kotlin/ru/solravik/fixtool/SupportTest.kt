package ru.solravik.fixtool

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.solravik.fixtool.host.FakeServer
import ru.solravik.fixtool.vm.NavItem

@OptIn(ExperimentalTestApi::class)
class SupportTest : AppTest() {
    @Test
    fun chatLoadsSendsAttachesAndCountsUnread() = runComposeUiTest {
        val a = loggedIn()
        server.adminReply(FakeServer.USER, "Здравствуйте, чем помочь?")
        a.vm.select(NavItem.PRICES)
        await { it.supportUnread == 1 }
        onNodeWithText("»").performClick()
        onNodeWithText("1").assertExists()

        onNodeWithText("Поддержка").performClick()
        await { it.supportMessages.size == 1 && it.supportUnread == 0 }
        onNodeWithText("Здравствуйте, чем помочь?").assertExists()
        onNodeWithText("Служба поддержки").assertExists()
        onNodeWithText("Сегодня").assertExists()

        onNodeWithText("Пополнить баланс").performClick()
        onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("Пополнить баланс. E-mail: ${FakeServer.USER}")).assertExists()
        onNodeWithText("Отправить").performClick()
        await { it.supportMessages.size == 2 }
        onNodeWithText("Пополнить баланс. E-mail: ${FakeServer.USER}").assertExists()

        onNodeWithText("Прикрепить").performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        val f = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        await { it.supportMessages.size == 3 && it.supportUploading == null }
        onNodeWithText(f.name).assertExists()
        assertTrue(server.blobs.getValue("support/${FakeServer.USER}/${f.name}").contentEquals(f.readBytes()))
    }

    @Test
    fun blankTextIsNotSent() = runComposeUiTest {
        val a = loggedIn()
        a.vm.supportSend("   ")
        a.vm.select(NavItem.SUPPORT)
        await { !it.supportBusy && it.supportTicketId != null }
        onNodeWithText("Сообщений пока нет").assertExists()
    }
}
