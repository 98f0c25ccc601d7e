package com.zenrivel.mobile.viewmodels

/**
 * A view state for playback that carries only the playing flag, with no extra payload.
 */
class SimplePlayback(isPlaying: Boolean) : ViewState(isPlaying, null)
