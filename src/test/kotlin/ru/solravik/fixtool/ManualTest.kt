package ru.solravik.fixtool

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.solravik.fixtool.host.FakeServer
import ru.solravik.fixtool.vm.CatalogModel
import ru.solravik.fixtool.vm.NavItem

@OptIn(ExperimentalTestApi::class)
class ManualTest : AppTest() {
    private fun androidx.compose.ui.test.ComposeUiTest.cascadeTo(version: String) {
        val vm = loggedIn().vm
        vm.select(NavItem.MANUAL)
        await { it.catBrands.isNotEmpty() }
        vm.catSelectBrand("Samsung")
        await { it.catModels.isNotEmpty() }
        vm.catSelectModel("M2070")
        await { it.catRams.isNotEmpty() && it.catRules.snLength == 15 }
        vm.catSelectRam("128")
        await { it.catVersions.isNotEmpty() }
        vm.catSelectVersion(version)
        await { it.catVersion == version }
    }

    @Test
    fun cascadeFillsLevelsAndClearsLowerOnes() = runComposeUiTest {
        cascadeTo("V3.00.01.10")
        val st = app.vm.state.value
        assertEquals(listOf("Samsung", "Xerox", "Pantum"), st.catBrands)
        assertEquals(CatalogModel("C480", "Color"), st.catModels[2])
        assertEquals(listOf("V3.00.01.10", "dump_only:V3.00.02.00"), st.catVersions.map { it.key })
        onNodeWithText("M2070: прошивка").assertExists()
        onAllNodesWithText("M2070")[0].performClick()
        onAllNodesWithText("Color")[0].assertExists()
        onAllNodesWithText("M2020")[0].performClick()
        await { it.catModel == "M2020" && it.catRams.isNotEmpty() }
        assertEquals("", app.vm.state.value.catRam)
        assertTrue(app.vm.state.value.catVersions.isEmpty())
        app.vm.catSelectBrand("Pantum")
        await { it.catBrand == "Pantum" }
        onNodeWithText("Pantum читается только по USB").assertExists()
        onNodeWithText("Перейти к USB").performClick()
        await { it.nav == NavItem.USB }
    }

    @Test
    fun wrongSnLengthBlocksCheckAndGoodOneDecodes() = runComposeUiTest {
        cascadeTo("V3.00.01.10")
        assertFalse(app.vm.manualCheck("12345", ""))
        assertFalse(app.vm.manualCheck("ZDFBB8KJ9C00123", "123"))
        assertEquals(null, app.vm.state.value.decode)
        assertTrue(app.vm.manualCheck("ZDFBB8KJ9C00123", ""))
        await { it.decode != null }
        assertEquals(15.0, app.vm.state.value.decode!!.price, 0.0)
        onNodeWithText("Цена: 15.0 RUB").assertExists()

        server.giveMoney(FakeServer.USER, 15.0)
        onNodeWithText("Заказать фикс").performClick()
        await { it.files.isNotEmpty() }
        app.vm.select(NavItem.ORDERS)
        await { it.orders.isNotEmpty() }
        onNodeWithText("fix M2070 15", substring = true).assertExists()
    }

    @Test
    fun snFieldShowsLengthErrorAndDumpOnlyVersionAsksForDump() = runComposeUiTest {
        cascadeTo("dump_only:V3.00.02.00")
        onAllNodes(hasSetTextAction())[0].performTextInput("ABC")
        onNodeWithText("SN: нужно 15 символов").assertExists()
        assertFalse(app.vm.manualCheck("ZDFBB8KJ9C00123", ""))
        await { it.alert != null }
        onNodeWithText("Для этой версии нужен дамп: загрузите его в SolraVik").assertExists()
    }

    @Test
    fun pricesFilterBySearch() = runComposeUiTest {
        loggedIn().vm.select(NavItem.PRICES)
        await { it.prices.isNotEmpty() }
        onNode(hasSetTextAction()).performTextInput("M20")
        onNodeWithText("Samsung M2020").assertExists()
        onNodeWithText("Samsung M2070").assertExists()
        onNodeWithText("Samsung C480").assertDoesNotExist()
        onNode(hasSetTextAction()).performTextInput("zzz")
        onNodeWithText("Ничего не найдено").assertExists()
    }
}
