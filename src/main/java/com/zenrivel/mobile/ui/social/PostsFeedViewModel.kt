/*
 * Gives the connections screen one followers page source per view model.
 */
package com.zenrivel.mobile.ui.social

class PostsFeedViewModel : ConnectionsViewModel() {
    private val feedSource = ProviderFeedSource(::dataProvider)

    override fun getListModel(): ProviderFeedSource {
        return feedSource
    }
}
