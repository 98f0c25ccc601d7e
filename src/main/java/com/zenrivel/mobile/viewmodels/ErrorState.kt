/*
 * Carries the failure that caused this state alongside the active flag.
 */
package com.zenrivel.mobile.viewmodels

class ErrorState(val error: Throwable, isActive: Boolean): ViewState(isActive = isActive)
