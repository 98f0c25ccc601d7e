/*
 * Exposes a paged feed to the UI: load fetches the next page in a coroutine, refresh resets the
 * source, and search passes its text on as the post id.
 */
package com.zenrivel.mobile.ui.social

import androidx.lifecycle.LiveData
import kotlinx.coroutines.launch

class ExploreViewModel : LoadableViewModel() {

    private val feedRepository = NewPostSource(::dataProvider)

    override fun load(page: String?) {
        launch {
            feedRepository.loadNextPage(page)
        }
    }

    fun getLiveState(): LiveData<PageableResponse> {
        return feedRepository
    }

    fun refresh() {
        feedRepository.reset()
    }

    fun search(text: String?) {
        feedRepository.setPostId(text)
    }
}
