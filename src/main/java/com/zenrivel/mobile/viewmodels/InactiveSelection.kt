package com.zenrivel.mobile.viewmodels

/**
 * Passes active through to ViewState unchanged.
 */
class InactiveSelection(active: Boolean) : ViewState(active)
