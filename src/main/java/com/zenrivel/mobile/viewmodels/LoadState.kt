/*
 * Defines two load states, INIT and LOADING, with no other members.
 */
package com.zenrivel.mobile.viewmodels

enum class LoadState {
    INIT, LOADING
}
