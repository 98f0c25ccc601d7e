package com.zenrivel.mobile.ui.viewmodels

/**
 * The main screen's view model; the screen reads nothing from it yet.
 */
class MainViewModel : PIViewModel()
