package ru.solravik.fixtool.vm

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import ru.solravik.fixtool.R
import ru.solravik.fixtool.api.Api
import ru.solravik.fixtool.api.ApiError
import ru.solravik.fixtool.api.DlProgress
import ru.solravik.fixtool.usb.DebugLog
import ru.solravik.fixtool.usb.PantumReader
import ru.solravik.fixtool.usb.PrinterHandle
import ru.solravik.fixtool.usb.PrinterInfo
import ru.solravik.fixtool.usb.PrinterLink
import ru.solravik.fixtool.usb.PrinterScanner
import ru.solravik.fixtool.usb.UsbPrinterLink
import ru.solravik.fixtool.usb.UsbSim
import ru.solravik.fixtool.usb.epson.D4Channel
import ru.solravik.fixtool.usb.epson.D4Error
import ru.solravik.fixtool.usb.epson.EpsonDevice
import ru.solravik.fixtool.usb.epson.EpsonDevices
import ru.solravik.fixtool.usb.epson.EpsonInfo
import ru.solravik.fixtool.usb.epson.WasteLevel

class MainViewModel(private val app: Context) {
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state
    private val st get() = _state.value
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val prefs = app.getSharedPreferences("fixtool", Context.MODE_PRIVATE)
    private val api = Api(prefs.getString("server", "") ?: "")
    private val main = Handler(Looper.getMainLooper())
    private val usbManager get() = app.getSystemService(Context.USB_SERVICE) as UsbManager
    private var link: PrinterLink? = null
    /** Скачанные (или подложенные) файлы прошивки: имя → байты. */
    private var buffers = linkedMapOf<String, ByteArray>()
    private var d4: D4Channel? = null
    private var epsonSpec: EpsonDevice? = null
    private val epsonDb by lazy { app.assets.open("devices.xml").use { EpsonDevices.parse(it) } }

    init {
        _state.update { it.copy(savedEmail = prefs.getString("email", "") ?: "", serverIp = api.server) }
        DebugLog.sink = { log(it) }
        UsbSim.events = object : UsbSim.Events {
            override fun permission(granted: Boolean) = onPermission(granted)
            override fun attached() = scan()
            override fun detached(key: String) = onDetached(key)
            override fun offlineLogin() = update { it.copy(loggedIn = true, email = it.savedEmail) }
            override fun loadFirmware(name: String, data: ByteArray, info: PrinterInfo, decode: DecodeInfo) {
                buffers = linkedMapOf(name to data)
                update { it.copy(info = info, decode = decode, prnId = decode.prnId, files = listOf(name), dlFilename = name, flashSuccess = null) }
            }
        }
        val filter = IntentFilter(ACTION_PERMISSION).apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED); addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) =
                if (i.action == ACTION_PERMISSION) onPermission(i.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) else scan()
        }, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    private fun update(f: (UiState) -> UiState) = _state.update(f)
    private fun str(id: Int, vararg args: Any): String = app.getString(id, *args)
    private fun toast(text: String) = main.post { Toast.makeText(app, text, Toast.LENGTH_SHORT).show() }

    /** Фоновая задача; ошибка уходит в лог и в [onError]. */
    private fun io(onError: (Exception) -> Unit = {}, block: suspend () -> Unit) = scope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log("Error: ${e.message ?: e.javaClass.simpleName}")
            onError(e)
        }
    }

    fun log(msg: String) {
        val line = java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(java.util.Date()) + " " + msg
        update { it.copy(log = (it.log + line).takeLast(500)) }
    }

    // ───────── вход ─────────
    fun setServer(server: String) {
        api.server = server.trim()
        prefs.edit().putString("server", api.server).apply()
        update { it.copy(serverIp = api.server) }
    }

    fun login(email: String, password: String) {
        if (email.isBlank() || password.isBlank() || api.server.isBlank()) {
            update { it.copy(loginError = str(R.string.login_hint)) }
            return
        }
        update { it.copy(loginBusy = true, loginError = null) }
        io({ e -> update { it.copy(loginBusy = false, loginError = str(if (e is ApiError) R.string.err_login else R.string.err_network)) } }) {
            val r = api.post("/api/login", JSONObject().put("email", email.trim()).put("password", password))
            api.token = r.getString("token")
            prefs.edit().putString("email", email.trim()).apply()
            supportUnread()
            scan()
            update {
                it.copy(loggedIn = true, loginBusy = false, email = email.trim(), savedEmail = email.trim(),
                    userType = r.optString("user_type", "user"), isBeta = r.optBoolean("is_beta"),
                    balance = r.optString("balance"), currency = r.optString("currency"))
            }
            log("Login: ${email.trim()}")
        }
    }

    fun logout() {
        api.token = null
        update { UiState(savedEmail = it.savedEmail, serverIp = it.serverIp, log = it.log) }
    }

    fun toggleSidebar() = update { it.copy(sidebarCollapsed = !it.sidebarCollapsed, sidebarHintSeen = true) }

    fun select(nav: NavItem) {
        update { it.copy(nav = nav) }
        when (nav) {
            NavItem.SUPPORT -> supportLoad()
            NavItem.FIRMWARE -> filesLoad("firmware")
            NavItem.DUMPS -> filesLoad("dump")
            NavItem.PRICES -> pricesLoad()
            NavItem.ORDERS -> ordersLoad()
            NavItem.MANUAL -> if (st.catBrands.isEmpty()) catBrandsLoad()
            NavItem.EPSON -> epsonScan()
            NavItem.PAYMENT, NavItem.USB, NavItem.SOLRAVIK -> {}
        }
        if (nav != NavItem.SUPPORT) io { supportUnread() }
    }

    fun refreshBalance() = io {
        val r = api.obj("/api/balance")
        update { it.copy(balance = r.optString("balance"), currency = r.optString("currency")) }
    }

    fun paymentUrl(): String = api.url("/pay?token=" + Api.q(api.token ?: ""))

    // ───────── поддержка ─────────
    private fun supportUnread() {
        val n = api.obj("/api/support/unread").optInt("unread")
        update { it.copy(supportUnread = n) }
    }

    fun supportLoad() = io({ update { it.copy(supportBusy = false) } }) {
        update { it.copy(supportBusy = true) }
        val r = api.obj("/api/support")
        val a = r.getJSONArray("messages")
        val msgs = List(a.length()) {
            val m = a.getJSONObject(it)
            SupportMsg(m.getInt("id"), m.getString("sender"), m.optString("message"), m.optString("created_at"),
                m.optString("attachment").ifEmpty { null })
        }
        update { it.copy(supportBusy = false, supportMessages = msgs, supportTicketId = r.optInt("ticket_id").takeIf { id -> id > 0 }, supportUnread = 0) }
    }

    fun supportSend(text: String) {
        if (text.isBlank()) return
        io {
            api.post("/api/support", JSONObject().put("message", text.trim()))
            supportLoad()
        }
    }

    fun supportAttach(uri: Uri) = io({ update { it.copy(supportUploading = null) } }) {
        val (name, data) = readUri(uri)
        update { it.copy(supportUploading = name) }
        api.upload("/api/support/upload?name=" + Api.q(name), data)
        update { it.copy(supportUploading = null) }
        supportLoad()
    }

    fun supportTopupRequest(): String = str(R.string.support_topup) + ". E-mail: " + st.email

    private fun readUri(uri: Uri): Pair<String, ByteArray> {
        val cr = app.contentResolver
        val name = cr.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        } ?: uri.lastPathSegment ?: "file"
        val data = cr.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("cannot read $uri")
        return name to data
    }

    // ───────── USB ─────────
    fun scan() {
        val b = UsbSim.backend
        val found: List<PrinterHandle>
        var raw = emptyList<PrinterScanner.RawUsb>()
        if (b != null) {
            found = b.devices()
        } else {
            val m = usbManager
            found = PrinterScanner.scan(m)
            val known = found.map { it.key }.toSet() + st.forced.map { it.key }
            raw = PrinterScanner.scanAll(m).filter { it.name !in known }
        }
        update { s ->
            val forced = s.forced.filter { f -> found.none { it.key == f.key } }
            val all = found + forced
            s.copy(devices = all, rawUsb = raw, epsonDevices = all.filter { it.brand == "Epson" })
        }
        log("USB scan: ${st.devices.size} printer(s)")
    }

    fun forceHandle(raw: PrinterScanner.RawUsb, brand: String) {
        val h = PrinterScanner.forceHandle(usbManager, raw.device, brand)
        update { it.copy(forced = it.forced + h, devices = it.devices + h, rawUsb = it.rawUsb - raw) }
    }

    fun requestPermission(h: PrinterHandle) {
        update { it.copy(selectedKey = h.key) }
        val b = UsbSim.backend
        if (b != null) return b.requestPermission(h)
        val pi = PendingIntent.getBroadcast(app, 0, Intent(ACTION_PERMISSION).setPackage(app.packageName), PendingIntent.FLAG_MUTABLE)
        usbManager.requestPermission(h.device, pi)
    }

    private fun onPermission(granted: Boolean) {
        log("USB permission: ${if (granted) "granted" else "denied"}")
        scan()
        val h = st.devices.firstOrNull { it.key == st.selectedKey } ?: return
        if (granted && st.autoStart && h.brand != "Epson") read(h)
    }

    private fun onDetached(key: String) {
        if (st.selectedKey == key) { link?.close(); link = null }
        update { s -> s.copy(devices = s.devices.filter { it.key != key }, forced = s.forced.filter { it.key != key },
            epsonDevices = s.epsonDevices.filter { it.key != key }, selectedKey = s.selectedKey.takeIf { it != key }) }
    }

    private fun openLink(h: PrinterHandle): PrinterLink {
        link?.close()
        link = null
        val b = UsbSim.backend
        val l = if (b != null) b.open(h) else h.device?.let { UsbPrinterLink(usbManager, it) }
        if (l == null || !l.open()) throw IOException(str(R.string.err_usb_open))
        link = l
        return l
    }

    fun read(h: PrinterHandle) = io({ update { it.copy(stage = Stage.IDLE, alert = str(R.string.err_read)) } }) {
        update { it.copy(selectedKey = h.key, stage = Stage.READING, readProgress = 0, info = null, decode = null, usbReadOk = false, alert = null) }
        val l = openLink(h)
        val info = PrinterInfo(brand = h.brand, vid = h.vid, pid = h.pid, serial = h.serial ?: "")
        val ok = if (h.brand == "Pantum") {
            PantumReader.read(l, info) { p -> update { it.copy(readProgress = p) } }
        } else {
            val id = parse1284(l.deviceId1284() ?: throw IOException("no 1284 device id"))
            info.model = id["MDL"] ?: id["MODEL"] ?: ""
            info.serial = info.serial.ifEmpty { id["SN"] ?: id["SERN"] ?: "" }
            info.model.isNotEmpty()
        }
        if (!ok) throw IOException("no answer")
        update { it.copy(stage = Stage.IDLE, info = info, infoSource = "USB", usbReadOk = true, readProgress = 100) }
        log("Read: ${info.brand} ${info.model} SN ${info.serial}")
    }

    // ───────── проверка, заказ, прошивка ─────────
    private fun decodeRequest(info: PrinterInfo, crum: String = "") = io({ update { it.copy(stage = Stage.IDLE) } }) {
        update { it.copy(stage = Stage.DECODING, decode = null, alert = null, flashSuccess = null) }
        val r = api.post("/api/decode", JSONObject().put("brand", info.brand).put("model", info.model)
            .put("serial", info.serial).put("version", info.version).put("ram", info.ram)
            .put("hashboot", info.hashboot).put("device_code", info.deviceCode).put("crum", crum))
        val d = DecodeInfo(r.optBoolean("supported"), r.optDouble("price", 0.0), r.optString("currency"),
            r.optBoolean("free"), r.optString("prn_id"))
        update { it.copy(stage = Stage.IDLE, decode = d, prnId = d.prnId, info = info) }
    }

    fun decode() { st.info?.let { decodeRequest(it) } }

    fun order() {
        val d = st.decode ?: return
        io({ e -> update { it.copy(stage = Stage.IDLE, alert = str(if (e is ApiError && e.code == 402) R.string.fix_no_funds else R.string.err_order)) } }) {
            update { it.copy(stage = Stage.ORDERING, alert = null) }
            val r = api.post("/api/order", JSONObject().put("prn_id", d.prnId))
            refreshBalance().join()
            val a = r.getJSONArray("files")
            val got = linkedMapOf<String, ByteArray>()
            for (i in 0 until a.length()) {
                val f = a.getJSONObject(i)
                got[f.getString("name")] = download(f.getString("url"), f.getString("name"))
                if (st.infoSource == "MANUAL") saveBytes(f.getString("name"), got.getValue(f.getString("name")))
            }
            buffers = got
            update { it.copy(stage = Stage.IDLE, files = got.keys.toList()) }
        }
    }

    private fun download(url: String, name: String): ByteArray {
        update { it.copy(stage = Stage.DOWNLOADING, dlFilename = name, dl = DlProgress(0, 0)) }
        val data = api.download(url) { p -> update { it.copy(dl = p) } }
        update { it.copy(dl = DlProgress(data.size.toLong(), data.size.toLong())) }
        log("Downloaded $name (${data.size} bytes)")
        return data
    }

    fun flash() = io({ update { it.copy(stage = Stage.IDLE, flashSuccess = false) } }) {
        val l = link ?: st.devices.firstOrNull { it.key == st.selectedKey }?.let { openLink(it) }
            ?: throw IOException(str(R.string.err_no_printer))
        val results = linkedMapOf<String, Boolean>()
        for ((name, data) in buffers) {
            update { it.copy(stage = Stage.FLASHING, flashFile = name, flashProgress = 0, flashTargetName = l.name, flashSuccess = null) }
            var off = 0
            while (off < data.size) {
                val n = l.write(data, off, minOf(FLASH_CHUNK, data.size - off), 10000)
                if (n <= 0) throw IOException("write failed at $off")
                off += n
                update { it.copy(flashProgress = (off * 100L / data.size).toInt()) }
            }
            results[name] = true
            log("Flashed $name to ${l.name}")
        }
        update { it.copy(stage = Stage.IDLE, flashSuccess = true, flashResults = results) }
    }

    fun reset() {
        buffers = linkedMapOf()
        update { it.copy(stage = Stage.IDLE, flashProgress = 0, flashFile = null, flashSuccess = null, flashResults = emptyMap(), dl = null, files = emptyList(), alert = null) }
    }

    // ───────── файлы ─────────
    private fun fileEntries(a: JSONArray) = List(a.length()) {
        val f = a.getJSONObject(it)
        FileEntry(f.getString("url"), f.getString("filename"), f.optString("display"), f.optString("brand"),
            f.optString("model"), f.optString("version"), f.optString("ram"), f.optString("type"),
            f.optBoolean("popular"), null)
    }

    fun filesLoad(type: String) = io({ update { it.copy(filesBusy = false) } }) {
        update { it.copy(filesType = type, filesBusy = true, filesBrand = "", filesQuery = "") }
        val list = fileEntries(api.obj("/api/files?type=" + Api.q(type)).getJSONArray("files"))
        update { it.copy(filesBusy = false, catalogFiles = list, filesBrands = list.map { f -> f.brand }.distinct().sorted()) }
    }

    fun setFilesQuery(q: String) = update { it.copy(filesQuery = q) }
    fun setFilesBrand(b: String) = update { it.copy(filesBrand = b) }

    fun openFirmware(f: FileEntry) = io({ update { it.copy(stage = Stage.IDLE, flashSuccess = false) } }) {
        buffers = linkedMapOf(f.filename to download(f.url, f.filename))
        update { it.copy(stage = Stage.IDLE, files = listOf(f.filename)) }
        flash().join()
    }

    private fun saveBytes(name: String, data: ByteArray): File {
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(app.filesDir, "Download")
        dir.mkdirs()
        return File(dir, name).apply { writeBytes(data) }
    }

    private fun saveFailed(e: Exception) {
        update { it.copy(stage = Stage.IDLE) }
        toast(str(R.string.err_save))
    }

    fun saveFile(f: FileEntry) = io(::saveFailed) {
        val file = saveBytes(f.filename, download(f.url, f.filename))
        update { it.copy(stage = Stage.IDLE, savedPath = file.absolutePath) }
        toast(str(R.string.file_saved, file.absolutePath))
    }

    fun shareFile(f: FileEntry, pkg: String?) = io(::saveFailed) {
        val file = saveBytes(f.filename, download(f.url, f.filename))
        update { it.copy(stage = Stage.IDLE) }
        val uri = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).setType("application/octet-stream")
            .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val intent = if (pkg != null) send.setPackage(pkg) else Intent.createChooser(send, str(R.string.share_chooser))
        main.post { app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    // ───────── Epson ─────────
    fun epsonScan() {
        scan()
        if (st.epsonDevices.isEmpty()) epsonLog(str(R.string.epson_not_found))
    }

    private fun epsonLog(msg: String) {
        log("Epson: $msg")
        update { it.copy(epsonLog = (it.epsonLog + msg).takeLast(200)) }
    }

    private fun readWaste(ch: D4Channel, spec: EpsonDevice) = spec.waste.mapIndexed { i, c ->
        var v = 0L
        c.addresses.forEachIndexed { j, a -> v = v or (ch.readEeprom(spec.factory, a).toLong() shl (8 * j)) }
        WasteLevel(i, v, c.max)
    }

    fun epsonSelect(d: PrinterHandle) = io({ e -> epsonLog(e.message ?: "error"); update { it.copy(epsonStage = EpsonStage.IDLE) } }) {
        update { it.copy(epsonSelectedKey = d.key, epsonStage = EpsonStage.READING, epsonInfo = null, epsonPrice = null) }
        d4?.close(); d4 = null
        val l = openLink(d)
        val model = parse1284(l.deviceId1284() ?: throw D4Error("no 1284 device id")).let { it["MDL"] ?: it["MODEL"] ?: "" }
        epsonLog(model)
        val spec = epsonDb.byModel(model)
        if (spec == null) {
            epsonLog(str(R.string.epson_unsupported))
            update { it.copy(epsonStage = EpsonStage.IDLE) }
            return@io
        }
        val ch = D4Channel(l).apply { open() }
        val status = ch.status()
        val info = EpsonInfo(model, status, readWaste(ch, spec))
        d4 = ch; epsonSpec = spec
        info.waste.forEach { w -> epsonLog("waste #${w.index}: ${w.cur}/${w.max}") }
        val p = runCatching { api.obj("/api/epson/price?model=" + Api.q(model)) }.getOrNull()
        update { it.copy(epsonStage = EpsonStage.IDLE, epsonInfo = info, epsonPrice = p?.optDouble("price"), epsonCurrency = p?.optString("currency") ?: "") }
    }

    fun epsonReset() {
        val info = st.epsonInfo ?: return
        val ch = d4 ?: return
        val spec = epsonSpec ?: return
        io({ e -> epsonLog(str(R.string.epson_reset_error) + ": " + e.message); update { it.copy(epsonStage = EpsonStage.IDLE) } }) {
            update { it.copy(epsonStage = EpsonStage.PAYING) }
            try {
                api.post("/api/epson/pay", JSONObject().put("model", info.model).put("serial", info.status.serial))
            } catch (e: ApiError) {
                epsonLog(str(R.string.epson_payment_error) + ": " + e.message)
                update { it.copy(epsonStage = EpsonStage.IDLE) }
                return@io
            }
            epsonLog(str(R.string.epson_payment_ok))
            refreshBalance().join()
            update { it.copy(epsonStage = EpsonStage.RESETTING) }
            for ((addr, v) in spec.reset) ch.writeEeprom(spec.factory, spec.keyword, addr, v)
            val again = info.copy(waste = readWaste(ch, spec))
            epsonLog(str(R.string.epson_reset_ok))
            update { it.copy(epsonStage = EpsonStage.DONE, epsonInfo = again) }
        }
    }

    // ───────── ручной ввод (каталог) ─────────
    private fun strings(a: JSONArray) = List(a.length()) { a.getString(it) }

    /** Загрузка уровня каталога: catBusy на время запроса, ответ [fetch] кладётся через [apply]. */
    private fun <T> catLoad(fetch: () -> T, apply: UiState.(T) -> UiState) = io({ update { it.copy(catBusy = false) } }) {
        update { it.copy(catBusy = true) }
        val v = fetch()
        update { it.apply(v).copy(catBusy = false) }
    }

    fun catBrandsLoad() = catLoad({ strings(api.arr("/api/catalog/brands")) }) { copy(catBrands = it) }

    fun catSelectBrand(brand: String) {
        update { it.copy(catBrand = brand, catModel = "", catRam = "", catVersion = "", catModels = emptyList(), catRams = emptyList(),
            catVersions = emptyList(), catInstructions = emptyList(), catRules = ValidationRules(), decode = null) }
        if (brand == "Pantum") return
        catLoad({
            val a = api.arr("/api/catalog/models?brand=" + Api.q(brand))
            List(a.length()) { a.getJSONObject(it).let { m -> CatalogModel(m.getString("name"), m.optString("category")) } }
        }) { if (catBrand == brand) copy(catModels = it) else this }
    }

    fun catSelectModel(model: String) {
        update { it.copy(catModel = model, catRam = "", catVersion = "", catRams = emptyList(), catVersions = emptyList(), decode = null) }
        val q = "brand=" + Api.q(st.catBrand) + "&model=" + Api.q(model)
        catLoad({
            val r = api.obj("/api/catalog/rules?$q")
            val ins = api.arr("/api/catalog/instructions?$q")
            Triple(strings(api.arr("/api/catalog/rams?$q")), ValidationRules(r.optInt("sn_len"), r.optInt("crum_len")),
                List(ins.length()) { i -> ins.getJSONObject(i).let { o -> Instruction(o.getString("title"), o.getString("html")) } })
        }) { (rams, rules, ins) -> if (catModel == model) copy(catRams = rams, catRules = rules, catInstructions = ins) else this }
    }

    fun catSelectRam(ram: String) {
        update { it.copy(catRam = ram, catVersion = "", catVersions = emptyList(), decode = null) }
        val q = "brand=" + Api.q(st.catBrand) + "&model=" + Api.q(st.catModel) + "&ram=" + Api.q(ram)
        catLoad({
            val a = api.arr("/api/catalog/versions?$q")
            List(a.length()) { a.getJSONObject(it).let { o -> CatalogVersion(o.getString("version"), o.optString("type"), o.optString("label"), o.optBoolean("dump_only")) } }
        }) { if (catRam == ram) copy(catVersions = it) else this }
    }

    fun catSelectVersion(key: String) = update { it.copy(catVersion = key, decode = null) }

    /** Проверка введённых вручную данных; false — не отправлено (длина SN/CRUM или дамп). */
    fun manualCheck(sn: String, crum: String): Boolean {
        val s = st
        if (!s.catRules.snOk(sn) || !s.catRules.crumOk(crum) || s.catVersion.isEmpty()) return false
        val v = s.catVersions.firstOrNull { it.key == s.catVersion }
        if (v?.dumpOnly == true) {
            update { it.copy(alert = str(R.string.fix_need_dump_msg)) }
            return false
        }
        update { it.copy(infoSource = "MANUAL") }
        decodeRequest(PrinterInfo(brand = s.catBrand, model = s.catModel, serial = sn.trim(), version = v?.version ?: s.catVersion, ram = s.catRam), crum.trim())
        return true
    }

    // ───────── прайс и заказы ─────────
    fun pricesLoad() = io({ update { it.copy(pricesBusy = false) } }) {
        update { it.copy(pricesBusy = true) }
        val r = api.obj("/api/prices")
        val a = r.getJSONArray("items")
        val items = List(a.length()) { a.getJSONObject(it).let { o -> PriceItem(o.getString("brand"), o.getString("model"), o.getDouble("price")) } }
        update { it.copy(pricesBusy = false, prices = items, pricesCurrency = r.optString("currency")) }
    }

    fun ordersLoad() = io({ update { it.copy(ordersBusy = false) } }) {
        update { it.copy(ordersBusy = true) }
        val a = api.arr("/api/orders")
        update { it.copy(ordersBusy = false, orders = List(a.length()) { i -> a.getJSONObject(i) }) }
    }

    // ───────── SolraVik ─────────
    fun dumpUpload(uri: Uri) = io({ e -> update { it.copy(dumpBusy = false, dumpStatus = str(R.string.err_upload_dump) + ": " + e.message) } }) {
        val (name, data) = readUri(uri)
        update { it.copy(dumpBusy = true, dump = null, dumpProgress = 0, dumpStatus = str(R.string.solravik_uploading)) }
        val r = api.upload("/api/dump?name=" + Api.q(name), data) { p ->
            update { it.copy(dumpProgress = p.percent, dumpStatus = str(if (p.percent < 100) R.string.solravik_uploading else R.string.solravik_analyzing)) }
        }
        val f = r.getJSONObject("fields")
        val w = r.getJSONArray("warnings")
        val info = DumpInfo(name, data.size / 1048576.0, f.keys().asSequence().associateWith { f.getString(it) }, r.getString("prn_id"),
            r.getBoolean("ecc_valid"), r.getInt("ecc_bad"), r.getInt("hw_bad_blocks"), r.optString("summary"), strings(w))
        update { it.copy(dumpBusy = false, dumpStatus = "", dumpProgress = 100, dump = info) }
    }

    companion object {
        private const val ACTION_PERMISSION = "ru.solravik.fixtool.USB_PERMISSION"
        private const val FLASH_CHUNK = 16384

        /** Разбор IEEE 1284 Device ID: "MFG:…;MDL:…;" → map. */
        fun parse1284(id: String): Map<String, String> = id.split(';').mapNotNull { part ->
            val i = part.indexOf(':')
            if (i <= 0) null else part.substring(0, i).trim().uppercase() to part.substring(i + 1).trim()
        }.toMap()
    }
}
