package com.zenrivel.mobile.viewmodels

/**
 * Passes isActive through to ViewState unchanged.
 */
class ActiveSelection(isActive: Boolean) : ViewState(isActive)
