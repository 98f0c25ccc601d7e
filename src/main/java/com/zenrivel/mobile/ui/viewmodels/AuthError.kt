package com.zenrivel.mobile.ui.viewmodels

import com.google.gson.JsonObject

/**
 * Errors of the auth flow; the server codes map to them in SignInViewModel.handleError.
 */
enum class AuthError {
	NO_INTERNET_CONNECTION,
	INVALID_CREDENTIALS,
	TOO_OFTEN,
	INVALID_PASSWORD_RESET_CODE,
	NICKNAME_IN_USE,
	NOT_IN_THE_TEAM_LIST,
	ALREADY_SIGNED_UP,
	INVALID_NICKNAME,
	INVALID_PASSWORD,
	SOMETHING_WENT_WRONG,
	VERSION_NOT_SUPPORTED
}

/**
 * details is the error body the server sent with the code, when there is one.
 */
data class AuthErrorEvent(val type: AuthError, val details: JsonObject? = null)
