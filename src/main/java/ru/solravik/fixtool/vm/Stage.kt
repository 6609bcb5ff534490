package ru.solravik.fixtool.vm

enum class Stage { IDLE, READING, DECODING, ORDERING, DOWNLOADING, FLASHING }
