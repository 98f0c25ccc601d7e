/*
 * Base for the sign-in screen states, each carrying an isActive flag.
 */
package com.zenrivel.mobile.viewmodels

sealed class ViewState(val isActive: Boolean) {
}
