package com.zenrivel.mobile.viewmodels

/**
 * A view state that carries only the active flag, with no extra payload.
 */
class SimplePlayback(isActive: Boolean) : ViewState(isActive)
