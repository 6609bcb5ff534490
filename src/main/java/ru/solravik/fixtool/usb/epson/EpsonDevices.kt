/*
 * Parses an XML device registry into a DOM and answers lookups by printer model. parse builds the
 * DOM from a stream, switching off external DTD and entity loading where the parser supports it,
 * then wraps the root element. Two lazy indexes are built on first use and shared by every query:
 * printers keyed by model attribute, and spec elements keyed by tag name. byModel walks a model's
 * spec list and merges the service bytes, waste counters and reset pairs into an EpsonDevice. A
 * later spec replaces factory, keyword and reset, while counters accumulate.
 */
package ru.solravik.fixtool.usb.epson

import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Разобранный devices.xml — реестр принтеров и их спецификаций.
 */
class EpsonDevices private constructor(private val root: Element) {

    /** model → element printer (индекс строится лениво). */
    private val printers: Map<String, Element> by lazy {
        val m = linkedMapOf<String, Element>()
        for (p in descendants(root, "printer")) {
            val model = p.getAttribute("model")
            // The first printer with a given model wins, and later duplicates are ignored. An
            // empty or absent model is skipped, because getAttribute returns an empty string for a
            // missing attribute. The linked map keeps document order, which is the order models()
            // returns.
            if (model.isNotEmpty() && model !in m) m[model] = p
        }
        m
    }

    /** имя спецификации → element (дочерние элементы <devices>). */
    private val specs: Map<String, Element> by lazy {
        val m = HashMap<String, Element>()
        // Without a devices element the map stays empty, so byModel still returns a device, but
        // with empty bytes, no counters and no reset pairs.
        val devices = firstDescendant(root, "devices") ?: return@lazy m
        var child = devices.firstChild
        while (child != null) {
            if (child.nodeType == Node.ELEMENT_NODE) {
                // Only direct element children are indexed. A repeated tag name overwrites the
                // earlier entry.
                m[child.nodeName] = child as Element
            }
            child = child.nextSibling
        }
        m
    }

    /** Все модели заданного бренда, в порядке файла. */
    fun models(brand: String = "epson"): List<String> = printers.values
        .filter { it.getAttribute("brand").equals(brand, ignoreCase = true) }
        .map { it.getAttribute("model") }

    /**
     * A missing or empty attribute gives null, as does an unknown model.
     */
    fun titleOf(model: String): String? = printers[model]?.getAttribute("title")?.takeIf { it.isNotEmpty() }
    fun brandOf(model: String): String? = printers[model]?.getAttribute("brand")?.takeIf { it.isNotEmpty() }

    /** Поднять модель: собрать [EpsonDevice] со всеми спецификациями, которые она тянет. */
    fun byModel(model: String): EpsonDevice? {
        val p = printers[model] ?: return null
        var factory = ByteArray(0)
        var keyword = ByteArray(0)
        val waste = ArrayList<WasteCounter>()
        var reset = linkedMapOf<Int, Int>()
        // For example, specs=" a, ,b" gives ["a","b"]. Names with no matching spec are skipped
        // below.
        val specNames = p.getAttribute("specs").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        for (name in specNames) {
            val s = specs[name] ?: continue
            // The first service found anywhere in the spec's subtree is used.
            firstDescendant(s, "service")?.let { service ->
                firstDescendant(service, "factory")?.let { factory = bytesOf(it.textContent) }
                firstDescendant(service, "keyword")?.let { keyword = bytesOf(it.textContent) }
            }
            firstDescendant(s, "waste")?.let { w ->
                firstDescendant(w, "query")?.let { q ->
                    for (counter in descendants(q, "counter")) {
                        // addresses — разделённые пробелами значения до первого вложенного тега;
                        // если есть <entry>, они берутся из него.
                        val source = firstDescendant(counter, "entry") ?: counter
                        // For example, counter text "0x10 0x11" followed by <max>50</max> gives
                        // addresses [16, 17] and max 50. A token that is not a number makes
                        // parseInt throw.
                        val addresses = leadingText(source).trim().split(Regex("\\s+"))
                            .filter { it.isNotEmpty() }
                            .map { parseInt(it) }
                        // A missing or non-numeric max becomes 0.
                        val max = firstDescendant(counter, "max")?.textContent?.trim()?.toIntOrNull() ?: 0
                        waste += WasteCounter(addresses, max)
                    }
                }
                firstDescendant(w, "reset")?.let { r ->
                    val parts = leadingText(r).trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
                    reset = linkedMapOf()
                    var i = 0
                    // Tokens are read as address/value pairs, and an odd trailing token is
                    // dropped. For example, "0x2A 0 0x2B 5" gives {42=0, 43=5}. A repeated address
                    // keeps its last value.
                    while (i + 1 < parts.size) {
                        reset[parseInt(parts[i])] = parseInt(parts[i + 1])
                        i += 2
                    }
                }
            }
        }
        return EpsonDevice(factory, keyword, waste, reset)
    }

    companion object {
        /** Разбор целого числа — `0x…` hex, `0o…` octal, `0b…` binary, иначе decimal. */
        fun parseInt(raw: String): Int {
            val s = raw.trim()
            return when {
                // For example, "0x1F" gives 31. A leading sign only works on the decimal branch,
                // so "-0x1" falls to toInt and throws.
                s.startsWith("0x", ignoreCase = true) -> s.substring(2).toInt(16)
                s.startsWith("0o", ignoreCase = true) -> s.substring(2).toInt(8)
                s.startsWith("0b", ignoreCase = true) -> s.substring(2).toInt(2)
                else -> s.toInt()
            }
        }

        /**
         * toByte keeps the low 8 bits, so "0xFF" becomes -1.
         */
        private fun bytesOf(text: String): ByteArray =
            text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.map { parseInt(it).toByte() }.toByteArray()

        /** Текст и CDATA элемента до первого дочернего элемента. */
        private fun leadingText(el: Element): String {
            val sb = StringBuilder()
            var child = el.firstChild
            // Text after the first child element is ignored. Comment nodes are skipped but do not
            // stop the scan.
            while (child != null && child.nodeType != Node.ELEMENT_NODE) {
                if (child.nodeType == Node.TEXT_NODE || child.nodeType == Node.CDATA_SECTION_NODE) {
                    sb.append(child.nodeValue)
                }
                child = child.nextSibling
            }
            return sb.toString()
        }

        private fun firstDescendant(el: Element, tag: String): Element? {
            // Matches are descendants in document order, and el itself is excluded.
            val nl = el.getElementsByTagName(tag)
            return if (nl.length > 0) nl.item(0) as Element else null
        }

        private fun descendants(el: Element, tag: String): List<Element> {
            val nl = el.getElementsByTagName(tag)
            return List(nl.length) { nl.item(it) as Element }
        }

        /** Разобрать devices.xml из потока. */
        fun parse(input: InputStream): EpsonDevices {
            val dbf = DocumentBuilderFactory.newInstance().apply {
                isNamespaceAware = false
                isValidating = false
                // офлайн-источник оператора — никаких внешних сущностей/DTD
                try {
                    setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
                } catch (e: Exception) {
                    // парсер и так не валидирует; feature не критична
                }
                try {
                    setFeature("http://xml.org/sax/features/external-general-entities", false)
                    setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                } catch (e: Exception) {
                    // не все парсеры поддерживают эти features
                }
            }
            // Malformed XML makes this throw before any index is built.
            val doc = dbf.newDocumentBuilder().parse(input)
            return EpsonDevices(doc.documentElement)
        }
    }
}
