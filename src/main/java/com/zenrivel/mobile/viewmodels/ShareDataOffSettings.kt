/*
 * View state for the share-data off case, passing only the active flag to ViewState.
 */
package com.zenrivel.mobile.viewmodels

class ShareDataOffSettings(isActive: Boolean) : ViewState(isActive)
