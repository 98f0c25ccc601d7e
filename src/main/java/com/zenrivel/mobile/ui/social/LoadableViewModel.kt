package com.zenrivel.mobile.ui.social

import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import kotlinx.coroutines.Dispatchers

abstract class LoadableViewModel : PIViewModel() {
	/**
	 * Loads start at once when asked on the main thread, so a loading footer bound again while its
	 * page loads meets the loading guard, rather than asking after the page has arrived.
	 */
	override val coroutineContext = super.coroutineContext + Dispatchers.Main.immediate

	abstract fun load(nextPageKey: String?)

	/**
	 * A null key asks for the first page instead of a following one.
	 */
	fun reload() {
		load(null)
	}
}
