package com.zenrivel.mobile.viewmodels

/**
 * Passes active through to ViewState unchanged.
 */
class ActiveSelection(active: Boolean) : ViewState(active)
