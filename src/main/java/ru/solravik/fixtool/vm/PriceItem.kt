package ru.solravik.fixtool.vm

data class PriceItem(val brand: String, val model: String, val price: Double)
