package com.zenrivel.mobile.ui.viewmodels

/**
 * The catch-up view model; nothing reads from it yet.
 */
class CatchUp : PIViewModel()
