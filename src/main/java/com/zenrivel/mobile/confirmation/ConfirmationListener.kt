/*
 * Receives ConfirmationDialog results, keyed by the tag the dialog was shown with.
 */
package com.zenrivel.mobile.confirmation

interface ConfirmationListener {
    fun onConfirmed(tag: String, confirmed: Boolean)
}
