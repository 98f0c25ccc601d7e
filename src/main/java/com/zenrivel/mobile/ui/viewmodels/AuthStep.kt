/*
 * Auth flow steps; the -ING values mark requests in progress.
 */
package com.zenrivel.mobile.ui.viewmodels

enum class AuthStep {
	INIT,
	CHECKING_EMAIL,
	SIGN_UP,
	SIGNING_UP,
	SIGN_IN,
	SIGNING_IN,
	SEND_CODE,
	SENDING_CODE,
	SET_NEW_PASSWORD,
	SETTING_NEW_PASSWORD,
	VERIFICATION_ERROR,
	COMPLETE
}
