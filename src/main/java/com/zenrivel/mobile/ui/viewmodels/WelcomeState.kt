/*
 * Welcome flow states, from INIT through updating to completion or unsupported version.
 */
package com.zenrivel.mobile.ui.viewmodels

enum class WelcomeState {
	INIT,
	UPDATING,
	COMPLETED,
	VERSION_NOT_SUPPORTED
}
