package com.zenrivel.mobile.util

/**
 * Ticker emitting the current time every 60,000 ms, i.e. once per minute.
 */
class OneMinuteTicker : PeriodicTicker(60_000L)
