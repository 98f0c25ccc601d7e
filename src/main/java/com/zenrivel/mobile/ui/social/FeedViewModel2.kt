package com.zenrivel.mobile.ui.social

/**
 * Post feed filled from single records, without a header.
 */
class FeedViewModel2 : PostFeedViewModel() {
    override val dataSource: PIPageableResponseLiveData by lazy {
        RemotePostSource(::dataProvider)
    }
}
