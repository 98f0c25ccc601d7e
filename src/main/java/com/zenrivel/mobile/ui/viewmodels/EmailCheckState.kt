package com.zenrivel.mobile.ui.viewmodels

/**
 * States of the assessment lookup by email; FINISH follows a result screen closed with OK.
 */
enum class EmailCheckState {
	/**
	 * INIT is the starting state and the one a result screen closed without OK returns to.
	 */
	INIT,
	CHECKING,
	ERROR,
	SUCCESS,
	FINISH
}
