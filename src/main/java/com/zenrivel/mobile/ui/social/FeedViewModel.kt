/*
 * Supplies a ProviderGroupFeed over the inherited dataProvider as this view model's list model.
 */
package com.zenrivel.mobile.ui.social

class FeedViewModel : ConnectionsViewModel() {
    private val dataSource = ProviderGroupFeed(this::dataProvider)

    override fun getListModel(): ProviderGroupFeed {
        return dataSource
    }
}
