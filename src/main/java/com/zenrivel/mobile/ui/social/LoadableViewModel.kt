package com.zenrivel.mobile.ui.social

import com.zenrivel.mobile.ui.viewmodels.PIViewModel

abstract class LoadableViewModel : PIViewModel() {
	abstract fun load(nextPageKey: String?)

	/**
	 * A null key asks for the first page instead of a following one.
	 */
	fun reload() {
		load(null)
	}
}
