package com.zenrivel.mobile.ui.viewmodels

/**
 * States of picking an image for a post.
 */
enum class PostState {
	/**
	 * INIT is both the start and the state after a pick is handled or cancelled.
	 */
	ERROR,
	PROCESSING,
	INIT,
	PICKING
}
