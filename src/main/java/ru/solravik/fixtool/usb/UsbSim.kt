/*
 * Exposes two swappable hooks, one supplying printer handles, links and permission requests, the
 * other receiving permission, attach, detach, login and firmware events.
 */
package ru.solravik.fixtool.usb

import ru.solravik.fixtool.vm.DecodeInfo

// Hooks for simulating USB devices and events; both are null unless set.
object UsbSim {
    interface Backend {
        fun devices(): List<PrinterHandle>
        fun open(handle: PrinterHandle): PrinterLink?
        fun requestPermission(handle: PrinterHandle)
    }
    interface Events {
        fun permission(granted: Boolean)
        fun attached()
        fun detached(key: String)
        fun offlineLogin()
        fun loadFirmware(name: String, data: ByteArray,
                         info: PrinterInfo, decode: DecodeInfo)
    }
    /**
     * Volatile so a hook assigned on one thread is seen by others.
     */
    @Volatile var backend: Backend? = null
    @Volatile var events: Events? = null
}
