package com.zenrivel.mobile.util

/**
 * Ticker emitting the current time every 1,000 ms, i.e. once per second.
 */
class SecondTicker : PeriodicTicker(1_000L)
