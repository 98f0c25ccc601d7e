/*
 * Drives a ProviderFeed notification list: init requests the first page with a null cursor, load
 * requests later pages, and observeState exposes that same feed as LiveData.
 */
package com.zenrivel.mobile.ui.social

import androidx.lifecycle.LiveData
import kotlinx.coroutines.launch

class NotificationViewModel : LoadableViewModel() {
    private val stateLazy = lazy { ProviderFeed( this::dataProvider ) }

    init {
        launch {
            getState().loadNextPage( null )
        }
    }
    override fun load( page: String? ) {
        launch {
            getState().loadNextPage( page )
        }
    }

    fun observeState(): LiveData<PageableResponse> = getState()

    private fun getState() : ProviderFeed = stateLazy.value

}
