/*
 * View state for the share-data on case, passing only the active flag to ViewState.
 */
package com.zenrivel.mobile.viewmodels

class ShareDataOnSettings(isActive: Boolean) : ViewState(isActive)
