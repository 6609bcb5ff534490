/*
 * Defines an exception type that carries only a message string.
 */
package ru.solravik.fixtool.usb.epson

class D4Error(msg: String) : Exception(msg)
