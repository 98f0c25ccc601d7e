package com.zenrivel.mobile.ui.viewmodels

/**
 * A view model with no state, for screens that need one to be registered.
 */
class EmptyViewModel : PIViewModel()
