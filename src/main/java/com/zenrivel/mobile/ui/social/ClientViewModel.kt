/*
 * Returns one SearchNodeSource, built once over dataProvider, from every getListModel call.
 */
package com.zenrivel.mobile.ui.social

class ClientViewModel : ConnectionsViewModel() {
    private val dataSource = SearchNodeSource (this::dataProvider)
    override fun getListModel(): SearchNodeSource {
        return dataSource
    }
}
