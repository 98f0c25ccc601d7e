package com.zenrivel.mobile.ui.viewmodels

/**
 * The gym tab's second view model; the tab reads nothing from it yet.
 */
class AudioGymViewModel : PIViewModel()
