package ru.solravik.fixtool.vm

enum class NavItem { USB, MANUAL, SOLRAVIK, EPSON, FIRMWARE, DUMPS, PRICES, ORDERS, PAYMENT, SUPPORT }
