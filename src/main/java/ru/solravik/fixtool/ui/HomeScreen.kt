package ru.solravik.fixtool.ui

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import ru.solravik.fixtool.R
import ru.solravik.fixtool.usb.epson.EpsonInfo
import ru.solravik.fixtool.vm.DumpInfo
import ru.solravik.fixtool.vm.EpsonStage
import ru.solravik.fixtool.vm.FileEntry
import ru.solravik.fixtool.vm.MainViewModel
import ru.solravik.fixtool.vm.NavItem
import ru.solravik.fixtool.vm.Stage
import ru.solravik.fixtool.vm.UiState

@Composable
fun HomeScreen(vm: MainViewModel, st: UiState) {
    Row(Modifier.fillMaxSize().background(bg)) {
        Sidebar(st.nav, st.sidebarCollapsed, st.supportUnread, st.email, st.userType, st.isBeta,
            onSelect = vm::select, onLogout = vm::logout, onToggle = vm::toggleSidebar)
        Column(Modifier.weight(1f).fillMaxSize()) {
            Row(Modifier.fillMaxWidth().background(HeaderGradient).padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.app_name), Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.balance) + ": " + (st.balance ?: "—") + " " + st.currency,
                    Modifier.padding(end = 8.dp), color = Color.White, fontSize = 12.sp)
                WinButton(stringResource(R.string.header_topup), { vm.select(NavItem.PAYMENT) }, height = 26, kind = BtnKind.SUCCESS)
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (st.nav) {
                    NavItem.USB -> UsbTab(vm, st)
                    NavItem.MANUAL -> ManualTab(vm, st)
                    NavItem.SOLRAVIK -> SolravikTab(vm, st)
                    NavItem.EPSON -> EpsonTab(vm, st)
                    NavItem.FIRMWARE, NavItem.DUMPS -> FilesTab(vm, st)
                    NavItem.PRICES -> PricesTab(vm, st)
                    NavItem.ORDERS -> OrdersTab(vm, st)
                    NavItem.PAYMENT -> EmbeddedPage(vm, vm.paymentUrl(), "Payment", true)
                    NavItem.SUPPORT -> SupportTab(vm, st)
                }
            }
        }
    }
}

@Composable
private fun TabColumn(content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

@Composable
private fun Progress(percent: Int) {
    LinearProgressIndicator(progress = { percent / 100f }, modifier = Modifier.fillMaxWidth(), color = winBlue, trackColor = borderLight)
}

@Composable
private fun ErrorText(text: String?) {
    if (text != null) Text(text, color = errText, fontSize = 12.sp)
}

/* ---------- USB ---------- */

@Composable
fun UsbTab(vm: MainViewModel, st: UiState) {
    TabColumn {
        Panel(title = stringResource(R.string.usb_title), titleRight = {
            WinButton(stringResource(R.string.usb_scan), { vm.scan() }, height = 26)
        }) {
            if (st.devices.isEmpty()) Text(stringResource(R.string.usb_none), color = textMuted, fontSize = 12.sp)
            st.devices.forEach { d ->
                Row(Modifier.fillMaxWidth().background(if (d.key == st.selectedKey) selBg else Color.Transparent).padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("${d.brand}  %04X:%04X  ${d.serial ?: ""}".format(d.vid, d.pid), Modifier.weight(1f), color = textMain, fontSize = 12.sp)
                    if (d.boot) Badge(stringResource(R.string.status_boot), amber)
                    if (!d.hasPermission) WinButton(stringResource(R.string.usb_permission), { vm.requestPermission(d) }, height = 26)
                    else WinButton(stringResource(R.string.reading), { vm.read(d) }, height = 26, kind = BtnKind.PRIMARY, enabled = st.stage == Stage.IDLE)
                }
            }
            st.rawUsb.forEach { r ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("${r.vidPidHex} ${r.manufacturer} ${r.product}", Modifier.weight(1f), color = textMuted, fontSize = 11.sp)
                    listOf("Pantum", "Samsung", "Xerox", "HP").forEach { b -> WinButton(b, { vm.forceHandle(r, b) }, height = 24, fontSize = 10) }
                }
            }
        }
        if (st.stage == Stage.READING) {
            Text(stringResource(R.string.status_reading), color = textMain, fontSize = 12.sp)
            Progress(st.readProgress)
        }
        ErrorText(st.alert)
        st.info?.let { i ->
            Panel(title = stringResource(R.string.info_title)) {
                KeyValue(stringResource(R.string.info_brand), i.brand)
                KeyValue(stringResource(R.string.info_model), i.model)
                KeyValue(stringResource(R.string.info_serial), i.serial)
                KeyValue(stringResource(R.string.info_version), i.version)
                KeyValue(stringResource(R.string.info_ram), i.ram)
                KeyValue(stringResource(R.string.info_hash), i.hashboot)
                KeyValue(stringResource(R.string.info_toner), i.toner)
                KeyValue(stringResource(R.string.info_build), i.build)
            }
            FixPanel(vm, st)
        }
        Panel(title = stringResource(R.string.log_title)) {
            Column(Modifier.fillMaxWidth().background(logBg).padding(6.dp)) {
                st.log.takeLast(40).forEach { Text(it, color = Color(0xFFCCCCCC), fontSize = 10.sp, fontFamily = FontFamily.Monospace) }
            }
        }
    }
}

/** Проверка на сервере, заказ, загрузка и прошивка. */
@Composable
private fun FixPanel(vm: MainViewModel, st: UiState) {
    Panel(title = stringResource(R.string.fix_title)) {
        val d = st.decode
        when {
            st.stage == Stage.DECODING -> Text(stringResource(R.string.fix_decoding), fontSize = 12.sp)
            d == null -> WinButton(stringResource(R.string.prnid_check), { vm.decode() }, kind = BtnKind.PRIMARY, enabled = st.stage == Stage.IDLE)
            !d.supported -> Text(stringResource(R.string.fix_unsupported), color = errText, fontSize = 12.sp)
            else -> {
                KeyValue("PrnID", d.prnId)
                Text(if (d.free) stringResource(R.string.fix_free) else stringResource(R.string.fix_price, d.price.toString(), d.currency), fontSize = 12.sp)
                if (st.files.isEmpty()) WinButton(stringResource(R.string.fix_order), { vm.order() }, kind = BtnKind.PRIMARY, enabled = st.stage == Stage.IDLE)
            }
        }
        if (st.stage == Stage.DOWNLOADING) {
            Text(stringResource(R.string.fix_download) + " " + st.dlFilename, fontSize = 12.sp)
            Progress(st.dl?.percent ?: 0)
        }
        if (st.files.isNotEmpty()) {
            Text(stringResource(R.string.fix_files) + ": " + st.files.joinToString(), fontSize = 12.sp)
            FlashStatus(vm, st)
            if (st.stage == Stage.IDLE && st.flashSuccess == null && st.infoSource != "MANUAL")
                WinButton(stringResource(R.string.fix_flash), { vm.flash() }, kind = BtnKind.SUCCESS)
        }
    }
}

@Composable
private fun FlashStatus(vm: MainViewModel, st: UiState) {
    if (st.stage == Stage.FLASHING) {
        Text(stringResource(R.string.fix_flashing, st.flashProgress) + " " + (st.flashFile ?: ""), fontSize = 12.sp)
        Progress(st.flashProgress)
    }
    st.flashSuccess?.let { ok ->
        Text(stringResource(if (ok) R.string.fix_done else R.string.fix_failed), color = if (ok) green else errText, fontSize = 12.sp)
        WinButton(stringResource(R.string.fix_reset), FlashResetClick(vm))
    }
}

/* ---------- Files ---------- */

@Composable
fun FilesTab(vm: MainViewModel, st: UiState) {
    val all = stringResource(R.string.files_all_brands)
    val list = st.catalogFiles.filter { f ->
        (st.filesBrand.isEmpty() || f.brand == st.filesBrand) &&
            (st.filesQuery.isBlank() || listOf(f.display, f.filename, f.model).any { it.contains(st.filesQuery.trim(), ignoreCase = true) })
    }
    Column(Modifier.fillMaxSize().padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(if (st.filesType == "dump") R.string.files_dumps else R.string.files_firmware), color = winBlueDark, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            CompactDropdown(null, st.filesBrand.ifEmpty { all }, listOf("" to all) + st.filesBrands.map { it to it }, true,
                modifier = Modifier.weight(1f), onSelect = vm::setFilesBrand)
            CompactField(st.filesQuery, vm::setFilesQuery, Modifier.weight(1f), placeholder = stringResource(R.string.files_search))
        }
        if (st.stage == Stage.DOWNLOADING) Progress(st.dl?.percent ?: 0)
        FlashStatus(vm, st)
        if (list.isEmpty() && !st.filesBusy) Text(stringResource(R.string.files_empty), color = textMuted, fontSize = 12.sp)
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            list.groupBy { it.brand }.forEach { (brand, group) ->
                item(key = "h_$brand") { FilesBrandHeader(brand, group)(this) }
                items(group.size, key = FilesBrandItemKey(brand)) { i ->
                    val f = group[i]
                    FileRow(f, OpenFirmwareClick(vm, f), SaveFileClick(vm, f), ShareFileClick(vm, f))
                }
            }
        }
    }
}

@Composable
fun FileRow(f: FileEntry, onFlash: () -> Unit, onSave: () -> Unit, onShare: (String?) -> Unit) {
    val menu = remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().background(surface1).padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(f.display.ifEmpty { f.filename }, color = textMain, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(listOf(f.model, f.version, f.ram).filter { it.isNotEmpty() }.joinToString(" · "), color = textMuted, fontSize = 11.sp)
        }
        Box {
            Row(Modifier.clickable { menu.value = true }, verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(R.drawable.ic_menu), f.filename, Modifier.size(22.dp), tint = textMuted)
                Text(stringResource(R.string.select), color = textMuted, fontSize = 12.sp)
            }
            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                DropdownMenuItem(text = { Text(stringResource(R.string.files_flash)) }, onClick = FileMenuFlashClick(onFlash, menu))
                DropdownMenuItem(text = { Text(stringResource(R.string.files_save)) }, onClick = FileMenuSaveClick(onSave, menu))
                DropdownMenuItem(text = { Text("Telegram") }, onClick = FileMenuTelegramClick(onShare, menu))
                DropdownMenuItem(text = { Text("WhatsApp") }, onClick = FileMenuWhatsAppClick(onShare, menu))
                DropdownMenuItem(text = { Text(stringResource(R.string.share)) }, onClick = FileMenuShareClick(onShare, menu))
            }
        }
    }
}

/* ---------- Epson ---------- */

@Composable
fun EpsonTab(vm: MainViewModel, st: UiState) {
    val confirm = remember { mutableStateOf(false) }
    val busy = st.epsonStage == EpsonStage.READING || st.epsonStage == EpsonStage.PAYING || st.epsonStage == EpsonStage.RESETTING
    TabColumn {
        Panel(title = stringResource(R.string.epson_title), titleRight = {
            WinButton(stringResource(R.string.epson_search), EpsonScanClick(vm), height = 26)
        }) {
            if (st.epsonDevices.isEmpty()) Text(stringResource(R.string.epson_not_found), color = textMuted, fontSize = 12.sp)
            st.epsonDevices.forEach { d ->
                Row(Modifier.fillMaxWidth().background(if (d.key == st.epsonSelectedKey) selBg else Color.Transparent)
                    .clickable(onClick = EpsonSelectClick(busy, vm, d)).padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("${d.brand} %04X:%04X ${d.serial ?: ""}".format(d.vid, d.pid), Modifier.weight(1f), fontSize = 12.sp)
                    if (!d.hasPermission) WinButton(stringResource(R.string.usb_permission), EpsonPermissionClick(vm, d), height = 26)
                }
            }
        }
        if (st.epsonStage == EpsonStage.READING) Text(stringResource(R.string.epson_reading), fontSize = 12.sp)
        st.epsonInfo?.let { info ->
            EpsonInfoPanel(info)
            st.epsonPrice?.let { Text(stringResource(R.string.epson_price) + ": $it ${st.epsonCurrency}", fontSize = 12.sp) }
            if (st.epsonStage == EpsonStage.DONE) Text(stringResource(R.string.epson_reset_ok), color = green, fontSize = 12.sp)
            WinButton(stringResource(R.string.epson_reset_btn), { confirm.value = true }, kind = BtnKind.DANGER, enabled = !busy)
        }
        Panel(title = stringResource(R.string.epson_console)) {
            Column(Modifier.fillMaxWidth().background(logBg).padding(6.dp)) {
                st.epsonLog.forEach { Text(it, color = Color(0xFF00FF88), fontSize = 10.sp, fontFamily = FontFamily.Monospace) }
            }
        }
    }
    if (confirm.value) {
        AlertDialog(
            onDismissRequest = EpsonResetDismiss(confirm),
            confirmButton = { WinButton(stringResource(R.string.yes), EpsonResetConfirmClick(vm, confirm), kind = BtnKind.DANGER) },
            dismissButton = { WinButton(stringResource(R.string.no), EpsonResetDismiss(confirm)) },
            title = { Text(stringResource(R.string.epson_confirm_title)) },
            text = { Text(stringResource(R.string.epson_confirm_text, "${st.epsonPrice ?: 0.0} ${st.epsonCurrency}")) },
        )
    }
}

@Composable
fun EpsonInfoPanel(info: EpsonInfo) {
    Panel(title = info.model) {
        KeyValue(stringResource(R.string.info_serial), info.status.serial)
        Text(stringResource(R.string.epson_ink), color = winBlueDark, fontSize = 12.sp)
        info.status.inks.forEach { ink ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${ink.color} ${ink.percent}%", Modifier.weight(1f), fontSize = 11.sp)
                LinearProgressIndicator(progress = InkLevelProgress(ink), modifier = Modifier.weight(2f), color = winBlue, trackColor = borderLight)
            }
        }
        Text(stringResource(R.string.epson_waste), color = winBlueDark, fontSize = 12.sp)
        info.waste.forEach { w ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.epson_counter, w.index + 1) + " " + "%.1f%%".format(java.util.Locale.US, w.percent), Modifier.weight(1f), fontSize = 11.sp)
                LinearProgressIndicator(progress = WasteLevelProgress(w.percent), modifier = Modifier.weight(2f),
                    color = if (w.percent >= 90) red else amber, trackColor = borderLight)
            }
        }
    }
}

/* ---------- Manual ---------- */

@Composable
fun ManualTab(vm: MainViewModel, st: UiState) {
    val sn = remember { mutableStateOf("") }
    val crum = remember { mutableStateOf("") }
    val rules = st.catRules
    TabColumn {
        Panel(title = stringResource(R.string.manual_title)) {
            CompactDropdown(stringResource(R.string.manual_brand), st.catBrand, st.catBrands.map { it to it }, !st.catBusy, onSelect = vm::catSelectBrand)
            if (st.catBrand == "Pantum") {
                Text(stringResource(R.string.manual_pantum_locked), color = errText, fontSize = 12.sp)
                WinButton(stringResource(R.string.manual_go_usb), { vm.select(NavItem.USB) }, kind = BtnKind.PRIMARY)
                return@Panel
            }
            val cats = st.catModels.map { it.category }.filter { it.isNotEmpty() }.distinct()
            val options = st.catModels.groupBy { it.category }.flatMap { (c, ms) ->
                (if (c.isEmpty()) emptyList() else listOf("cat:$c" to c)) + ms.map { it.name to it.name }
            }
            CompactDropdown(stringResource(R.string.manual_model), st.catModel, options, st.catModels.isNotEmpty(),
                disabledValues = cats.map { "cat:$it" }.toSet(), onSelect = vm::catSelectModel)
            CompactDropdown(stringResource(R.string.manual_ram), st.catRam, st.catRams.map { it to it }, st.catRams.isNotEmpty(), onSelect = vm::catSelectRam)
            CompactDropdown(stringResource(R.string.manual_version), st.catVersions.firstOrNull { it.key == st.catVersion }?.display ?: "",
                st.catVersions.map { it.key to it.display }, st.catVersions.isNotEmpty(), onSelect = vm::catSelectVersion)
            val snBad = sn.value.isNotEmpty() && !rules.snOk(sn.value)
            val crumBad = !rules.crumOk(crum.value)
            CompactField(sn.value, { sn.value = it }, label = stringResource(R.string.manual_sn), mono = true, error = snBad,
                hint = if (snBad) stringResource(R.string.err_sn_len, rules.snLength) else rules.snLength.takeIf { it > 0 }?.let { "${sn.value.length}/$it" },
                maxLength = rules.snLength.takeIf { it > 0 })
            CompactField(crum.value, { crum.value = it }, label = stringResource(R.string.manual_crum), mono = true, error = crumBad,
                placeholder = stringResource(R.string.crum_optional),
                hint = if (crumBad) stringResource(R.string.err_crum_len, rules.crumLength) else null,
                maxLength = rules.crumLength.takeIf { it > 0 })
            WinButton(stringResource(R.string.manual_check), { vm.manualCheck(sn.value, crum.value) }, kind = BtnKind.PRIMARY,
                enabled = st.catVersion.isNotEmpty() && st.stage == Stage.IDLE)
        }
        ErrorText(st.alert)
        if (st.infoSource == "MANUAL" && (st.decode != null || st.stage != Stage.IDLE)) FixPanel(vm, st)
        if (st.catInstructions.isNotEmpty()) Panel(title = stringResource(R.string.instructions)) {
            st.catInstructions.forEach { ins ->
                Text(ins.title, color = winBlueDark, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                Text(ins.html.replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim(), fontSize = 12.sp)
            }
        }
    }
}

/* ---------- Prices / Orders ---------- */

@Composable
fun PricesTab(vm: MainViewModel, st: UiState) {
    val q = remember { mutableStateOf("") }
    val list = st.prices.filter { q.value.isBlank() || "${it.brand} ${it.model}".contains(q.value.trim(), ignoreCase = true) }
    TabColumn {
        Panel(title = stringResource(R.string.prices_title)) {
            CompactField(q.value, { q.value = it }, placeholder = stringResource(R.string.prices_search))
            if (st.pricesBusy) Text(stringResource(R.string.catalog_loading), fontSize = 12.sp)
            else if (list.isEmpty()) Text(stringResource(R.string.prices_empty), color = textMuted, fontSize = 12.sp)
            list.forEach { KeyValue("${it.brand} ${it.model}", "${it.price} ${st.pricesCurrency}") }
        }
    }
}

@Composable
fun OrdersTab(vm: MainViewModel, st: UiState) {
    TabColumn {
        Panel(title = stringResource(R.string.orders_title), titleRight = {
            WinButton(stringResource(R.string.orders_refresh), { vm.ordersLoad() }, height = 26, enabled = !st.ordersBusy)
        }) {
            if (st.orders.isEmpty() && !st.ordersBusy) Text(stringResource(R.string.orders_empty), color = textMuted, fontSize = 12.sp)
            st.orders.forEach { o ->
                KeyValue("#" + o.optString("id") + " " + o.optString("created_at"),
                    listOf("kind", "model", "amount", "currency", "status").joinToString(" ") { o.optString(it) }.trim())
            }
        }
    }
}

/* ---------- SolraVik ---------- */

@Composable
fun SolravikTab(vm: MainViewModel, st: UiState) {
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) vm.dumpUpload(uri) }
    TabColumn {
        Panel(title = stringResource(R.string.solravik_title)) {
            Text(stringResource(R.string.solravik_hint), color = textMuted, fontSize = 12.sp)
            WinButton(stringResource(R.string.solravik_pick), { picker.launch("*/*") }, kind = BtnKind.PRIMARY, enabled = !st.dumpBusy)
            if (st.dumpBusy) Progress(st.dumpProgress)
            if (st.dumpStatus.isNotEmpty()) Text(st.dumpStatus, color = if (st.dumpBusy) textMain else errText, fontSize = 12.sp)
        }
        st.dump?.let { DumpPanel(it) }
    }
}

@Composable
fun DumpPanel(d: DumpInfo) {
    val ctx = LocalContext.current
    Panel(title = stringResource(R.string.solravik_result)) {
        KeyValue(d.fileName, "%.2f MB".format(java.util.Locale.US, d.sizeMb))
        d.fields.forEach { (k, v) -> KeyValue(k, v) }
        Text(if (d.eccValid) stringResource(R.string.solravik_ecc_ok) else stringResource(R.string.solravik_ecc_bad, d.eccBad),
            color = if (d.eccValid) green else errText, fontSize = 12.sp)
        Text(stringResource(R.string.solravik_hw_bad, d.hwBadBlocks), fontSize = 12.sp)
        if (d.detectionSummary.isNotEmpty()) Text(d.detectionSummary, fontSize = 12.sp)
        d.warnings.forEach { Text("⚠ $it", color = amber, fontSize = 12.sp) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { KeyValue("PrnID", d.prnId) }
            WinButton(stringResource(R.string.info_copy_id), CopyPrnIdClick(ctx, d.prnId), height = 26)
        }
    }
}

/* ---------- Payment ---------- */

@Composable
fun EmbeddedPage(vm: MainViewModel, url: String, tag: String, fixEmbedHeight: Boolean) {
    val fileCallback = remember { arrayOfNulls<ValueCallback<Array<Uri>>>(1) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        fileCallback[0]?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(r.resultCode, r.data))
        fileCallback[0] = null
    }
    AndroidView(factory = { ctx ->
        WebView(ctx).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = EmbeddedPageClient(fixEmbedHeight, vm, tag, null)
            webChromeClient = EmbeddedPageChromeClient(vm, tag, fileCallback, picker)
            addJavascriptInterface(PaymentBridge(vm), "FixTool")
            loadUrl(url)
        }
    }, modifier = Modifier.fillMaxSize())
}
