/*
 * Feeds the post screen from a RemotePostSource, built lazily on first use.
 */
package com.zenrivel.mobile.ui.social

class NewFeedViewModel : PostFeedViewModel() {
    override val dataSource: PIPageableResponseLiveData by lazy {
        RemotePostSource(::dataProvider)
    }
}
