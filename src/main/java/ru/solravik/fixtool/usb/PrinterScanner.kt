/*
 * Classifies attached USB devices as printers of known brands and wraps them in PrinterHandle
 * objects. The brand comes from the vendor/product ID table first, then from the manufacturer and
 * product strings. A device qualifies only if one of its interfaces has a bulk OUT endpoint.
 * Serial numbers are read only when permission is already granted, and are dropped if too short or
 * if they contain '&'. scanAll lists every device with its interface classes without filtering.
 */
package ru.solravik.fixtool.usb

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

object PrinterScanner {

    // ---- brand by USB VID/PID (works even when serial is unavailable) ----
    // VID 0 / PID 0 = legacy boot-mode
    fun brandOf(vid: Int, pid: Int): String? = when {
        vid == 0x232B || vid == 0x0EC2 -> "Pantum"
        vid == 0x04E8 -> "Samsung"
        vid == 0x0924 -> "Xerox"
        vid == 0x03F0 -> "HP"
        vid == 0x413C -> "Dell"
        vid == 0x04B8 -> "Epson"
        // The check vid 0 with pid 0 yields a combined label because such a device cannot be told
        // apart by ID alone.
        vid == 0 && pid == 0 -> "Samsung/Xerox/HP"  // unknown legacy boot-mode (vid=0,pid=0)
        else -> null
    }

    /** Device is in bootloader state (waiting for firmware) */
    fun isBoot(vid: Int, pid: Int): Boolean = when {
        vid == 0 && pid == 0 -> true        // legacy boot mode
        // Any device whose product ID is 0x0EC2 counts as boot, whatever its vendor, while brandOf
        // matches 0x0EC2 as a vendor ID.
        pid == 0x0EC2 -> true
        vid == 0x04E8 && pid == 0x0001 -> true  // Samsung boot
        else -> false
    }

    // ---- detection by manufacturer/product string (fallback for not in VID table) ----
    fun brandByName(manufacturer: String?, product: String?): String? {
        // Null strings become empty ones and are joined with a space, then lowercased so matching
        // ignores case; "HP" and "LaserJet" give "hp laserjet", which passes startsWith("hp ").
        val s = ((manufacturer ?: "") + " " + (product ?: "")).lowercase()
        // The first match wins, so "Samsung Xerox" gives Samsung; the HP tests need a delimiter
        // after "hp" so the letters inside other words do not match.
        return when {
            "pantum" in s -> "Pantum"
            "samsung" in s -> "Samsung"
            "xerox" in s -> "Xerox"
            "dell" in s -> "Dell"
            "epson" in s -> "Epson"
            "hewlett" in s || s.startsWith("hp ") || " hp " in s || "hp_" in s -> "HP"
            else -> null
        }
    }

    data class RawUsb(
        val name: String, val vid: Int, val pid: Int,
        val manufacturer: String, val product: String,
        val classes: String, val bulkOut: Boolean,
        val hasPermission: Boolean,
        val device: UsbDevice
    ) {
        /**
         * For example vid 0x04E8 and pid 1 give "04E8:0001".
         */
        val vidPidHex: String get() = "%04X:%04X".format(vid, pid)
    }

    private fun hasBulkOut(d: UsbDevice): Boolean {
        // Returns true at the first bulk endpoint pointing OUT; bulk IN and interrupt endpoints do
        // not count.
        for (i in 0 until d.interfaceCount) {
            val ui = d.getInterface(i)
            for (j in 0 until ui.endpointCount) {
                val ep = ui.getEndpoint(j)
                if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                    ep.direction == UsbConstants.USB_DIR_OUT) return true
            }
        }
        return false
    }

    fun toHandle(manager: UsbManager, d: UsbDevice): PrinterHandle? {
        // Step 1: identify brand by VID/PID (no USB permission needed)
        val brand = brandOf(d.vendorId, d.productId) ?: run {
            // fallback: brand by manufacturer/product string
            val mfr = runCatching { d.manufacturerName }.getOrNull()
            val prod = runCatching { d.productName }.getOrNull()
            // The return inside run leaves toHandle itself, so a device with no brand from either
            // source yields null.
            brandByName(mfr, prod) ?: return null
        }

        // Step 2: check bulk endpoint
        if (!hasBulkOut(d)) return null

        // Step 3: try to get serial -- null is OK
        val hasPerm = manager.hasPermission(d)
        val serial = if (hasPerm) runCatching { d.serialNumber?.trim()?.uppercase() }.getOrNull() else null
        // A serial shorter than five characters or containing '&' is treated as absent, so "1234"
        // and "AB1&2" both become null.
        val cleanSerial = serial?.takeIf { it.length >= 5 && '&' !in it }

        return PrinterHandle(d.vendorId, d.productId, brand, cleanSerial, isBoot(d.vendorId, d.productId), hasPerm, d)
    }

    /**
     * mapNotNull drops every device that toHandle rejects.
     */
    fun scan(manager: UsbManager): List<PrinterHandle> =
        manager.deviceList.values.mapNotNull { toHandle(manager, it) }

    fun scanAll(manager: UsbManager): List<RawUsb> =
        manager.deviceList.values.map { d ->
            val ifaces = (0 until d.interfaceCount).joinToString(",") { i ->
                val u = d.getInterface(i)
                "${u.id}:c${u.interfaceClass}/${u.interfaceSubclass}/${u.interfaceProtocol}"
            }
            RawUsb(
                d.deviceName, d.vendorId, d.productId,
                runCatching { d.manufacturerName ?: "" }.getOrDefault(""),
                runCatching { d.productName ?: "" }.getOrDefault(""),
                "cls=${d.deviceClass} [$ifaces]",
                hasBulkOut(d),
                manager.hasPermission(d),
                d
            )
        }

    /** Creates a PrinterHandle with the given brand, skipping brand detection and the bulk-endpoint check. */
    fun forceHandle(manager: UsbManager, d: UsbDevice, brand: String): PrinterHandle {
        // Permission and serial handling match toHandle.
        val hasPerm = manager.hasPermission(d)
        val serial = if (hasPerm) runCatching { d.serialNumber?.trim()?.uppercase() }.getOrNull() else null
        val cleanSerial = serial?.takeIf { it.length >= 5 && '&' !in it }
        return PrinterHandle(d.vendorId, d.productId, brand, cleanSerial, isBoot(d.vendorId, d.productId), hasPerm, d)
    }
}
