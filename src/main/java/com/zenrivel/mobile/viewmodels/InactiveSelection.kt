package com.zenrivel.mobile.viewmodels

/**
 * Passes isActive through to ViewState unchanged.
 */
class InactiveSelection(isActive: Boolean) : ViewState(isActive)
