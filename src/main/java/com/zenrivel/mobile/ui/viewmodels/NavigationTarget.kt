package com.zenrivel.mobile.ui.viewmodels

/**
 * Where an open screen goes when the session ends: LOGIN starts over at the welcome screen, CLOSE
 * only closes the task.
 */
enum class NavigationTarget {
	LOGIN,
	/**
	 * PIAutoCloseViewModel sets LOGIN on data removal and never sets CLOSE.
	 */
	CLOSE
}
