package com.zenrivel.mobile.ui.viewmodels

/**
 * One snapshot of the auth flow; SignInViewModel publishes a copy on every change.
 */
data class RegistrationState(
	val step: AuthStep = AuthStep.INIT,
	val email: String? = null,
	val code: String? = null,
	val newPassword: String? = null,
	val isProfileComplete: Boolean = false,
	val error: AuthErrorEvent? = null,
	val isLoading: Boolean = false
)
