package ru.solravik.fixtool

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.AnnotatedString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.solravik.fixtool.host.AppHost
import ru.solravik.fixtool.host.AppHost.show
import ru.solravik.fixtool.host.FakeServer

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = FakeServer()

    @After fun stop() = server.stop()

    @Test
    fun goodPasswordOpensHomeAndLogoutReturns() = runComposeUiTest {
        val a = AppHost.start(server)
        show(a)
        val fields = onAllNodes(hasSetTextAction())
        fields[0].performTextInput(FakeServer.USER)
        fields[1].performTextInput(FakeServer.PASSWORD)
        val shown = SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString(FakeServer.PASSWORD))
        fields[1].assert(!shown)
        onNodeWithText("Показать пароль").performClick()
        fields[1].assert(shown)
        onNodeWithText("Войти").performClick()
        waitUntil(timeoutMillis = 5000) { a.vm.state.value.loggedIn }
        onNodeWithText("Баланс: 0.00 RUB").assertExists()
        onNodeWithText("»").performClick()
        onNodeWithText("Администратор  beta").assertExists()
        onNodeWithText("Прайс").performClick()
        waitForIdle()
        assertEquals(ru.solravik.fixtool.vm.NavItem.PRICES, a.vm.state.value.nav)
        onNodeWithText("Выйти").performClick()
        waitForIdle()
        onNodeWithText("Вход в аккаунт FixTool").assertExists()
        onNodeWithText(FakeServer.USER).assertExists()
    }

    @Test
    fun wrongPasswordAndBlankField() = runComposeUiTest {
        val a = AppHost.start(server)
        show(a)
        val fields = onAllNodes(hasSetTextAction())
        fields[0].performTextInput(FakeServer.USER)
        onNodeWithText("Войти").performClick()
        onNodeWithText("Заполните все поля").assertExists()
        fields[1].performTextInput("wrong")
        onNodeWithText("Войти").performClick()
        waitUntil(timeoutMillis = 5000) { a.vm.state.value.loginError == "Неверный e-mail или пароль" }
        assertFalse(a.vm.state.value.loggedIn)
        fields[2].performTextClearance()
        fields[2].performTextInput(FakeServer().apply { stop() }.address)
        onNodeWithText("Войти").performClick()
        waitUntil(timeoutMillis = 10000) { a.vm.state.value.loginError == "Сервер недоступен" }
    }
}
