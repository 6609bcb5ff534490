/*
 * Reads identification and status fields from a Pantum printer over a PrinterLink, sending fixed
 * hex-encoded commands one at a time and storing each decoded reply in a PrinterInfo. read picks
 * one of two command lists by product id and skips the model and serial queries when those values
 * are already set. For each remaining query it calls writeAndRead and reports percentage progress.
 * writeAndRead writes the command in chunks, reads a 16-byte header through FramedReader, then
 * reads the data block whose length the header gives and returns it as text. After the loop, read
 * cleans up the model and hashboot values in place.
 */
package ru.solravik.fixtool.usb

import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/**
 * Builds per-model query lists (old vs new models), sends each command,
 * parses the framed response, and extracts the relevant field (model / serial /
 * version / RAM / hashboot / toner / pdata / device code / build).
 */
object PantumReader {
    // Command hex strings.
    private const val C_KERNEL = "1b252d31323334355840504a4c20454e544552204c414e47554147453d41434c0d0a00acff21002c000000000000000000003c212d2d2373736920494472204f49445f504c4154464f524d5f4b45524e454c5f56455253494f4e202d2d3e1b252d313233343558"
    private const val C_MODEL = "1B252D31323334355840504A4C20454E544552204C414E47554147453D41434C0D0A00ACFF21002F000000000000000000003C212D2D2373736920494472204F49445F504C4154464F524D5F5052494E545F4E414D455F535452494E47202D2D3E1B252D313233343558"
    private const val C_SERIAL = "1b252d31323334355840504a4c20454e544552204c414e47554147453d41434c0d0a00acff210030000000000000000000003c212d2d2373736920494472204f49445f504c4154464f524d5f50524f445543545f53455249414c5f4e554d202d2d3e1b252d313233343558"
    private const val C_FWVER = "1b252d31323334355840504a4c20454e544552204c414e47554147453d41434c0d0a00acff210028000000000000000000003c212d2d2373736920494472204f49445f504c4154464F524d5f46575f56455253494f4e202d2d3e1b252d313233343558"
    private const val C_FWVER_OLD = "1b252d31323334355840504a4c20454e544552204c414e47554147453d41434c0d0a00acff210028000000000000000000003c212d2d2373736920494472204f49445f504c4154464f524d5f46575f56455253494f4e202D2D3E1B252D313233343558"
    private const val C_TONER = "1b252d31323334355840504a4c20454e544552204c414e47554147453d41434c0d0a00acff210031000000000000000000003c212d2d237373692030204f49445f434f4e53554d41424c455f50455243454e545f52454d41494e494e472e30202d2d3e1b252d313233343558"
    private const val C_PDATA = "1b252d31323334355840504a4c20454e544552204c414e47554147453d41434c0d0a00acff21002a000000000000000000003c212d2d2373736920494472204f49445f504c4154464f524d5f50524f445543545f44415445202d2d3e1b252d313233343558"
    private const val C_DEVCODE = "1b252d31323334355840504a4c20454e544552204c414e47554147453d41434c0d0a00acff21002b000000000000000000003c212d2d2373736920494472204f49445f504c4154464f524d5f50524f445543545f4d4f44454c202d2d3e1b252d313233343558"
    private const val C_BUILD = "1b252d31323334355840504a4c20454e544552204c414e47554147453d41434c0d0a00acff13000c000000000000000000002f6574632f76657273696f6e1b252d313233343558"
    private const val C_RAM = "1B252D31323334355840504A4C20454E544552204C414E47554147453D41434C0D0A00ACFF210030000000000000000000003C212D2D2373736920494472204F49445F4D454D4F52595F544F54414C5F53495A455F494E5F4D4259544553202D2D3E1B252D313233343558"

    /**
     * Product ids in this set get the nine-query list, which reads VERSION with C_KERNEL and adds
     * HASHBOOT; every other id gets eight queries and no HASHBOOT.
     */
    private val NEW_MODEL_PIDS = setOf(0x0839, 0x0840, 0x0842, 0x0843, 0x0ECB, 0xA42F)

    private data class Cmd(val hex: String, val field: Field)
    enum class Field { MODEL, SERIAL, VERSION, RAM, HASHBOOT, TONER, PDATA, DEVICE_CODE, BUILD }

    /** Extracts the text after "DATA:" from an /etc/version response, with whitespace collapsed. */
    fun buildFromEtcVersion(resp: String): String {
        // The group stops at the first CR or LF, and a reply without "DATA:" gives "". For
        // example, "DATA: 1.2   3\r\n" becomes "1.2 3".
        val match = Regex("DATA:([^\\r\\n]*)").find(resp) ?: return ""
        return match.groupValues[1].replace(Regex("\\s+"), " ").trim()
    }

    fun hexToBytes(hex: String): ByteArray {
        val out = ByteArray(hex.length / 2)
        // Each pair of characters becomes one byte, and upper- or lowercase hex digits both parse.
        // With an odd length the last character is dropped, and a non-hex pair throws
        // NumberFormatException.
        for (i in out.indices) out[i] = hex.substring(i * 2, i * 2 + 2).toInt(16).toByte()
        return out
    }

    suspend fun read(
        link: PrinterLink,
        info: PrinterInfo,
        onProgress: (Int) -> Unit,
    ): Boolean {
        val isNew = info.pid in NEW_MODEL_PIDS
        val commands = if (isNew) listOf(
            Cmd(C_MODEL, Field.MODEL),
            Cmd(C_SERIAL, Field.SERIAL),
            Cmd(C_KERNEL, Field.VERSION),
            Cmd(C_RAM, Field.RAM),
            Cmd(C_FWVER, Field.HASHBOOT),
            Cmd(C_TONER, Field.TONER),
            Cmd(C_PDATA, Field.PDATA),
            Cmd(C_DEVCODE, Field.DEVICE_CODE),
            Cmd(C_BUILD, Field.BUILD),
        ) else listOf(
            Cmd(C_MODEL, Field.MODEL),
            Cmd(C_SERIAL, Field.SERIAL),
            Cmd(C_FWVER_OLD, Field.VERSION),
            Cmd(C_RAM, Field.RAM),
            Cmd(C_TONER, Field.TONER),
            Cmd(C_PDATA, Field.PDATA),
            Cmd(C_DEVCODE, Field.DEVICE_CODE),
            Cmd(C_BUILD, Field.BUILD),
        )
        DebugLog.log("Pantum: model type = ${if (isNew) "new (KERNEL_VERSION)" else "old (FW_VERSION)"}, ${commands.size} queries", "INFO")

        // Counts fields that were either already known or answered with a non-empty reply, so
        // skipped fields also count toward the true result.
        var ok = 0
        for ((i, cmd) in commands.withIndex()) {
            // Throws CancellationException if the calling coroutine was cancelled, so a cancelled
            // read stops before sending the next command.
            coroutineContext.ensureActive()
            val fieldName = cmd.field.name
            DebugLog.log("Pantum USB request: querying $fieldName...", "INFO")

            // Serial already taken from the USB device descriptor — do not query it via printer command.
            if (cmd.field == Field.SERIAL && info.serial.isNotEmpty()) {
                DebugLog.log("Pantum: skipping serial query, already from USB descriptor: ${info.serial}", "INFO")
                // Skipped fields report progress but `continue` bypasses the two-second delay at
                // the end of the loop.
                ok++; onProgress((i + 1) * 100 / commands.size); continue
            }

            // Model already known.
            if (cmd.field == Field.MODEL && info.model.isNotEmpty()) {
                ok++; onProgress((i + 1) * 100 / commands.size); continue
            }

            // A null or empty result leaves the existing PrinterInfo field unchanged and is only
            // logged.
            val resp = writeAndRead(link, hexToBytes(cmd.hex))
            if (!resp.isNullOrEmpty()) {
                when (cmd.field) {
                    Field.MODEL -> info.model = resp
                    Field.SERIAL -> info.serial = resp
                    Field.VERSION -> info.version = resp
                    Field.RAM -> info.ram = resp
                    Field.HASHBOOT -> info.hashboot = resp
                    // Keeps only the digits, so "75%" becomes "75". A reply with no digits is
                    // stored unchanged.
                    Field.TONER -> info.toner = resp.filter { it in '0'..'9' }.ifEmpty { resp }
                    Field.PDATA -> info.pdata = resp
                    // A decimal reply is shown as eight uppercase hex digits, so " 255" becomes
                    // "000000FF". Any reply that does not parse as a number is stored as received.
                    Field.DEVICE_CODE -> info.deviceCode = resp.trim().toLongOrNull()?.toInt()?.let { "%08X".format(it) } ?: resp
                    // If the reply has no "DATA:" line, build is set to "" while the query still
                    // counts toward ok.
                    Field.BUILD -> info.build = buildFromEtcVersion(resp)
                }
                DebugLog.log("Pantum USB response for $fieldName: \"$resp\"", "INFO")
                ok++
            } else {
                DebugLog.log("Pantum USB warning: empty/failed response for $fieldName", "WARNING")
            }
            // Integer percentage of the list done. With eight queries, the first step reports 12
            // and the last reports 100.
            onProgress((i + 1) * 100 / commands.size)
            delay(2000)
        }

        if (info.model.isNotEmpty()) {
            // Removes the whole words "Pantum" and "Series" in any letter case. For example,
            // "Pantum M6500 Series" becomes "M6500".
            info.model = info.model.replace(Regex("\\bPantum\\b|\\bSeries\\b", RegexOption.IGNORE_CASE), "").trim()
        }

        if (info.hashboot.isNotEmpty()) {
            val hb = info.hashboot.trim()
            // Keeps the value only if it is exactly seven hex characters, so "a1b2c3d" stays.
            // Anything else, such as "1.2.3", is replaced by "0".
            info.hashboot = if (hb.length == 7 && hb.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) hb else "0"
        }
        return ok > 0
    }

    /** Sends one command, reads the 16-byte header, then reads the data block of the length it announces. */
    suspend fun writeAndRead(link: PrinterLink, cmd: ByteArray): String? {
        DebugLog.log("PANTUM_CMD", "TX", cmd)
        val chunk = 2048
        var off = 0
        while (off < cmd.size) {
            // Writes at most 2048 bytes per call with a 10000 ms timeout. Advancing by the
            // returned count lets a partial write continue from where it stopped.
            val n = link.write(cmd, off, minOf(chunk, cmd.size - off), 10000)
            if (n <= 0) { DebugLog.log("PANTUM_CMD write failed at $off", "WARNING"); return null }
            off += n
        }
        delay(1000)

        val r = FramedReader(link)
        // Both the header and data reads use a 5000 ms timeout, and a missing header ends the
        // exchange with null.
        val hdr = r.readExact(16, 5000) ?: run { DebugLog.log("PANTUM_HDR: no 16-byte header", "WARNING"); return null }
        DebugLog.log("PANTUM_HDR", "RX", hdr)
        // Bytes 2 and 3 form a big-endian code that decides which header bytes hold the length.
        // For example, FF 21 gives 0xFF21, so the length is taken from bytes 6 and 7.
        val cmdCode = ((hdr[2].toInt() and 0xFF) shl 8) or (hdr[3].toInt() and 0xFF)
        val length = when (cmdCode) {
            0xFF13 -> ((hdr[8].toInt() and 0xFF) shl 8) or (hdr[9].toInt() and 0xFF)
            0xFF21 -> ((hdr[6].toInt() and 0xFF) shl 8) or (hdr[7].toInt() and 0xFF)
            else -> 0
        }
        // Unknown codes produce length 0 and are rejected here, as are lengths above 65536.
        if (length <= 0 || length > 65536) return null
        val data = r.readExact(length, 5000) ?: return null
        DebugLog.log("PANTUM_DATA", "RX", data)
        // All zero bytes are removed before UTF-8 decoding. A block made only of zeros becomes "",
        // which is returned as null.
        val s = String(data.filter { it != 0.toByte() }.toByteArray(), Charsets.UTF_8)
        return s.ifEmpty { null }
    }
}
