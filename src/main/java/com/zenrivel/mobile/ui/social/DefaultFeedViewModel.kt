/*
 * Supplies a post feed backed by a lazily built PostListProvider.
 */
package com.zenrivel.mobile.ui.social

class DefaultFeedViewModel : PostFeedViewModel() {
    private val viewModel by lazy { PostListProvider(::dataProvider) }
    override val dataSource get() = viewModel
}
