/*
 * Holds the whole screen state of the app as one immutable value. It covers sign-in, navigation,
 * prices and updates, dump orders, USB printer scanning and reading, flashing, orders, the
 * cascading catalog choice, the file exchange, the support chat, the session log and a separate
 * Epson section. Every field has a default, so `UiState()` alone is a complete starting state.
 * Being a data class, it is changed through `copy(...)`, which returns a new snapshot in which
 * only the named fields differ. Several features pair a data field with a busy flag and an integer
 * progress, for example `update`, `updateBusy` and `updateProgress`.
 */
package ru.solravik.fixtool.vm

import org.json.JSONObject
import ru.solravik.fixtool.api.DlProgress
import ru.solravik.fixtool.usb.PrinterHandle
import ru.solravik.fixtool.usb.PrinterInfo
import ru.solravik.fixtool.usb.PrinterScanner
import ru.solravik.fixtool.usb.epson.EpsonInfo

/**
 * The defaults describe a logged-out start: the USB tab is open, the sidebar is collapsed,
 * `autoStart` is on, the USB host is assumed to be supported, and both `stage` and `epsonStage`
 * are idle. Generated `equals` compares every field, and `List` and `Map` fields are compared by
 * their contents. The `JSONObject` items in `orders` rely on that class's own `equals`, which
 * `org.json` does not override, so two parsed copies of the same order count as different. In
 * nullable fields such as `flashSuccess`, `prnId` and `supportTicketId`, `null` is a third value,
 * separate from every non-null one.
 */
data class UiState(
    // --- auth ---
    val loggedIn: Boolean = false,
    val email: String = "",
    val loginBusy: Boolean = false,
    val loginError: String? = null,
    val userType: String = "user",
    val isBeta: Boolean = false,
    // --- nav chrome ---
    val nav: NavItem = NavItem.USB,
    val sidebarCollapsed: Boolean = true,   // начинаем компактно
    val sidebarHintSeen: Boolean = false,   // подсказка уже показана
    // --- data ---
    val prices: List<PriceItem> = emptyList(),
    val update: UpdateInfo? = null,
    val updateBusy: Boolean = false,
    val updateProgress: Int = 0,
    val updateChecked: Boolean = false,
    // dump box
    val dump: DumpInfo? = null,
    val dumpBusy: Boolean = false,         // заказ дампа в процессе
    val dumpStatus: String = "",           // "" когда свободен
    val dumpProgress: Int = 0,
    val pricesCurrency: String = "",       // валюта для секции «Прайс»
    val pricesBusy: Boolean = false,       // идёт подгрузка прайса
    val savedEmail: String = "", val savedPassword: String = "", val serverIp: String = "",
    // --- printer / USB state ---
    val balance: String? = null,
    val currency: String = "",
    val devices: List<PrinterHandle> = emptyList(),
    val rawUsb: List<PrinterScanner.RawUsb> = emptyList(),
    val usbHostSupported: Boolean = true,
    val forced: List<PrinterHandle> = emptyList(),
    val selectedKey: String? = null,
    val autoStart: Boolean = true,
    val usbReadOk: Boolean = false,
    val stage: Stage = Stage.IDLE,
    val readProgress: Int = 0,
    // --- read result ---
    val info: PrinterInfo? = null,
    val infoSource: String = "",
    /** prn_id, выданный сервером. */
    val prnId: String? = null,
    val decode: DecodeInfo? = null,
    val dl: DlProgress? = null,
    val dlFilename: String = "",
    val files: List<String> = emptyList(),
    // --- flash state ---
    val flashProgress: Int = 0,
    val flashFile: String? = null,
    val flashSuccess: Boolean? = null,
    val flashTargetName: String = "",
    /** результаты прошивки по целям (id → успех). */
    val flashResults: Map<String, Boolean> = emptyMap(),
    /** прошивка ждёт переподключения принтера. */
    val awaitingReconnect: Boolean = false,
    val bufferIsZip: Boolean = false,
    val alert: String? = null,
    // --- orders ---
    val orders: List<JSONObject> = emptyList(),
    // --- каталог ---
    val catBrands: List<String> = emptyList(),
    val catModels: List<CatalogModel> = emptyList(),
    val catRams: List<String> = emptyList(),
    val catVersions: List<CatalogVersion> = emptyList(),
    // каскадный выбор
    val catBrand: String = "",
    val catModel: String = "",
    val catRam: String = "",
    val catVersion: String = "",
    val catBusy: Boolean = false,
    // правила валидации
    val catRules: ValidationRules = ValidationRules(),
    // инструкции
    val catInstructions: List<Instruction> = emptyList(),
    // --- files (файлообменник) ---
    val filesType: String = "firmware",
    val filesQuery: String = "",
    val filesBrand: String = "",
    val filesBrands: List<String> = emptyList(),
    val catalogFiles: List<FileEntry> = emptyList(),
    val filesBusy: Boolean = false,
    val savedPath: String? = null,
    // --- support (тикет/чат) ---
    val supportMessages: List<SupportMsg> = emptyList(),
    val supportUnread: Int = 0,                 // непрочитанные от support
    val supportTicketId: Int? = null,
    val supportBusy: Boolean = false,           // грузим лог / отправляем
    val supportUploading: String? = null,       // имя вложения, идёт аплоад
    val ordersBusy: Boolean = false,            // идёт загрузка заявок
    // --- лог сессии ---
    val log: List<String> = emptyList(),
    // --- Эпсон ---
    val epsonDevices: List<PrinterHandle> = emptyList(),
    val epsonSelectedKey: String? = null,
    val epsonInfo: EpsonInfo? = null,
    val epsonPrice: Double? = null,
    val epsonCurrency: String = "",
    val epsonStage: EpsonStage = EpsonStage.IDLE,
    val epsonLog: List<String> = emptyList(),
)
