/*
 * Wraps an Android USB device as a PrinterLink: open() scans every interface for bulk endpoints,
 * claims the best-scoring one and stores the connection, interface and endpoints in shared fields.
 * write, read, deviceId1284 and softReset all work through those fields and return -1, 0, null or
 * false until open() has succeeded. close() clears them, and open() calls close() first, so
 * reopening releases any earlier claim.
 */
package ru.solravik.fixtool.usb

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager

/** USB device to a [PrinterLink].
 *  Needs an interface with a BULK OUT endpoint; prefers printer-class (iface class 7)
 *  and interfaces that also have a BULK IN endpoint. */
class UsbPrinterLink(
    private val manager: UsbManager,
    val device: UsbDevice,
) : PrinterLink {
    /**
     * These four are set together only at the end of a successful open() and cleared together by
     * close(); epIn can stay null when the chosen interface has no bulk IN endpoint.
     */
    private var conn: UsbDeviceConnection? = null
    private var iface: UsbInterface? = null
    private var epOut: UsbEndpoint? = null
    private var epIn: UsbEndpoint? = null

    override val name: String get() = device.deviceName

    override fun open(): Boolean {
        close()
        val c = manager.openDevice(device)
        if (c == null) {
            DebugLog.log("USB open failed: openDevice() returned null for ${device.deviceName}", "WARNING")
            return false
        }
        // Pick the best BULK interface by score
        var bestIface: UsbInterface? = null
        var bestOut: UsbEndpoint? = null
        var bestIn: UsbEndpoint? = null
        // Starting at -1 lets the first interface with a bulk OUT endpoint win even with score 0.
        var bestScore = -1
        for (i in 0 until device.interfaceCount) {
            val ui = device.getInterface(i)
            var out: UsbEndpoint? = null
            var inn: UsbEndpoint? = null
            for (j in 0 until ui.endpointCount) {
                val ep = ui.getEndpoint(j)
                if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    // Only the first bulk endpoint of each direction in an interface is kept.
                    if (ep.direction == UsbConstants.USB_DIR_OUT && out == null) out = ep
                    if (ep.direction == UsbConstants.USB_DIR_IN && inn == null) inn = ep
                }
            }
            if (out != null) {
                // Printer class with IN scores 3, printer class without IN 2, other class with IN
                // 1, other without 0, so class 7 outweighs having an IN endpoint; the strict >
                // below keeps the earliest interface on ties.
                val score = (if (ui.interfaceClass == 7) 2 else 0) + (if (inn != null) 1 else 0)
                DebugLog.log("USB iface ${ui.id}/alt${ui.alternateSetting} class=${ui.interfaceClass} out=" +
                    String.format("0x%02X", out.address) + " in=${inn?.let { String.format("0x%02X", it.address) } ?: "-"} score=$score", "INFO")
                if (score > bestScore) { bestScore = score; bestIface = ui; bestOut = out; bestIn = inn }
            }
        }
        if (bestIface == null || bestOut == null) {
            DebugLog.log("USB open failed: no bulk OUT endpoint on ${device.deviceName}", "WARNING")
            // Closing here means a failed open leaves no device handle behind while the fields
            // stay null.
            c.close(); return false
        }
        if (!c.claimInterface(bestIface, true)) {
            DebugLog.log("USB open failed: claimInterface(${bestIface.id}) refused", "WARNING")
            c.close(); return false
        }
        // A setInterface failure is only logged; open() still returns true.
        if (bestIface.alternateSetting != 0 && !c.setInterface(bestIface))
            DebugLog.log("USB setInterface(alt ${bestIface.alternateSetting}) failed", "WARNING")
        conn = c; iface = bestIface; epOut = bestOut; epIn = bestIn
        DebugLog.log("USB opened ${device.deviceName}: iface=${bestIface.id} class=${bestIface.interfaceClass}" +
            " out=" + String.format("0x%02X", bestOut.address) + " in=" + (bestIn?.let { String.format("0x%02X", it.address) } ?: "none"), "INFO")
        return true
    }

    override fun write(data: ByteArray, offset: Int, length: Int, timeoutMs: Int): Int {
        // offset/length are bytes; bulkTransfer(buffer, offset, length).
        val c = conn ?: return -1
        val ep = epOut ?: return -1
        // bulkTransfer's byte count or negative error is returned unchanged.
        return c.bulkTransfer(ep, data, offset, length, timeoutMs)
    }

    override fun read(buf: ByteArray, timeoutMs: Int): Int {
        val c = conn ?: return -1
        val ep = epIn ?: return -1
        // Transfer errors and timeouts both become 0, while a missing connection or IN endpoint
        // gives -1.
        val n = c.bulkTransfer(ep, buf, buf.size, timeoutMs)
        return if (n < 0) 0 else n
    }

    override fun deviceId1284(): String? {
        val c = conn ?: return null
        val ui = iface ?: return null
        val buf = ByteArray(1024)
        // GET_DEVICE_ID: bmRequestType 0xA1 (class|interface|in), bRequest 0x00,
        // wValue 0 (config), wIndex = (interface<<8)|altsetting, wLength 1024.
        val n = c.controlTransfer(0xA1, 0x00, 0, (ui.id shl 8) or ui.alternateSetting, buf, buf.size, 3000)
        if (n < 2) {
            DebugLog.log("USB GET_DEVICE_ID failed: $n", "WARNING")
            return null
        }
        // Big-endian length that counts its own two bytes: bytes 0x00 0x2A give 42, so with n =
        // 100 take is 42 and 40 characters are decoded; a length of 0, 1 or more than n falls back
        // to all n bytes.
        val dlen = ((buf[0].toInt() and 0xFF) shl 8) or (buf[1].toInt() and 0xFF)
        // The first two bytes are the 1284 length; trust the actual transfer length if the
        // printer returns fewer than it claims.
        val take = if (dlen in 2..n) dlen else n
        // ISO-8859-1 maps each byte to one char, and the trim drops spaces and control characters
        // at both ends.
        val s = String(buf, 2, take - 2, Charsets.ISO_8859_1).trim { it <= ' ' }
        DebugLog.log("USB 1284 ID: $s", "INFO")
        return s
    }

    override fun softReset(): Boolean {
        val c = conn ?: return false
        val ui = iface ?: return false
        // SOFT_RESET: bmRequestType 0x21 (class|interface|out), bRequest 0x02, wValue 0,
        // wIndex = interface number, wLength 0.
        val n = c.controlTransfer(0x21, 0x02, 0, ui.id, null, 0, 1000)
        if (n < 0) DebugLog.log("USB SOFT_RESET failed: $n", "WARNING")
        // Zero counts as success because this request has no data stage.
        return n >= 0
    }

    override fun close() {
        // Each step has its own try so a failing release still lets the connection close and the
        // fields reset; with nothing open both steps are skipped.
        try { val c = conn; val i = iface; if (i != null && c != null) c.releaseInterface(i) } catch (_: Exception) {}
        try { conn?.close() } catch (_: Exception) {}
        conn = null; iface = null; epOut = null; epIn = null
    }
}
