package com.zenrivel.mobile.uix.day

import app.data.provider.AudioItem

interface ItemStateListener {
    /**
     * Reports a change in an item's state. The item may be null.
     */
    fun onItemStateChanged(start: Boolean, item: AudioItem?)
}
