/*
 * Host activity callback fired when the user confirms a focus change.
 */
package com.zenrivel.mobile.uix.main

interface FocusChangeListener {

    fun onFocusChangeConfirmed()
}
