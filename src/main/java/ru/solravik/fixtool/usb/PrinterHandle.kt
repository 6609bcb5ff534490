package ru.solravik.fixtool.usb

import android.hardware.usb.UsbDevice

/** Найденный принтер: бренд по VID/PID, серийник, boot-режим, разрешение. */
data class PrinterHandle(
    val vid: Int,
    val pid: Int,
    val brand: String,
    val serial: String?,
    val boot: Boolean,
    val hasPermission: Boolean,
    val device: UsbDevice?,
) {
    val key: String get() = device?.deviceName ?: "%s:%04X:%04X:%s".format(brand, vid, pid, serial ?: "")
}
