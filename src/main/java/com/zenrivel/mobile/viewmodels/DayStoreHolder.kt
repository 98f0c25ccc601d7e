/*
 * Holds a one-minute ticker and a one-second ticker for the lifetime of this ViewModel and stops
 * both when it is cleared.
 */
package com.zenrivel.mobile.viewmodels

import androidx.lifecycle.ViewModel
import com.zenrivel.mobile.util.OneMinuteTicker
import com.zenrivel.mobile.util.SecondTicker

class DayStoreHolder : ViewModel() {
    val primaryStore = OneMinuteTicker()
    val secondaryStore = SecondTicker()

    override fun onCleared() {
        primaryStore.stop()
        secondaryStore.stop()
    }
}
