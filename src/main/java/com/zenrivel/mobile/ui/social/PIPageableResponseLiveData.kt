package com.zenrivel.mobile.ui.social

import androidx.lifecycle.LiveData
import app.data.provider.AudioItem
import app.data.provider.ModuleItemList
import app.data.provider.paging
import app.data.provider.nextCursor
import app.data.provider.getItems as toModuleItemList
import app.data.provider.toNextPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each transition copies state, passes the copy to k, then stores it, so the held state and what k
 * received stay the same.
 */
abstract class PIPageableResponseLiveData : LiveData<PageableResponse>() {
	private var state: PageableResponse = PageableResponse()

	fun reset() {
		val newValue = PageableResponse()
		postValue(newValue)
		state = newValue
	}

	protected abstract fun fetchPage(nextPageKey: String?): AudioItem?

	/**
	 * Changes only the held state and does not call k, so observers see the new post with the next
	 * transition.
	 */
	protected fun setResponse(response: AudioItem?) {
		state = state.copy(post = response)
	}

	private fun onLoading() {
		val newValue = state.copy(isLoading = true, error = null)
		postValue(newValue)
		state = newValue
	}

	// onLoading and onLoadingMore may run inside the loading footer's bind, so they post; the
	// transitions after a fetch publish at once, so no footer is bound again with an older state.
	private fun onSuccess(posts: AudioItem?) {
		val newValue = state.copy(posts = posts.toModuleItemList(),
			nextPage = posts.paging.nextCursor.toNextPage(),
			isLoading = false,
			error = null)
		value = newValue
		state = newValue
	}

	private fun onError(error: Throwable) {
		val newValue = state.copy(error = error, isLoading = false)
		value = newValue
		state = newValue
	}

	private fun onLoadingMore() {
		val newValue = state.copy(isNextLoading = true, nextError = null)
		postValue(newValue)
		state = newValue
	}

	private fun onLoadMoreError(error: Throwable) {
		val newValue = state.copy(nextError = error, isNextLoading = false)
		value = newValue
		state = newValue
	}

	fun modify(modification: (ModuleItemList) -> ModuleItemList?) {
		// If there are no posts yet, or the modification returns null, nothing changes and k is
		// not called.
		val modified = state.posts?.let(modification)
		if (modified != null) {
			val newState = state.copy(posts = modified)
			postValue(newState)
			state = newState
		}
	}

	// A non-null key loads the following page; a null key loads the first page.
	suspend fun loadNextPage(nextPageKey: String?) {
		when {
			nextPageKey != null -> {
				// A second request for a following page is ignored while one is already loading.
				if (!state.isNextLoading) {
					onLoadingMore()
					try {
						val response = withContext(Dispatchers.IO) {
							fetchPage(nextPageKey)
						}
						appendResponse(response)
					} catch (error: Throwable) {
						onLoadMoreError(error)
					}
				}
			}

			else -> {
				// The same guard for the first page: a reload during a load returns at once.
				if (state.isLoading) {
					return
				}
				onLoading()
				try {
					val response =
						withContext(Dispatchers.IO) {
							fetchPage(nextPageKey)
						}
					onSuccess(response)
				} catch (error: Throwable) {
					onError(error)
				}
			}
		}
	}

	// Adds the fetched page to the current posts and publishes them together.
	private fun appendResponse(response: AudioItem?) {
		// If the response or the current posts give no list, the state is left as onLoadingMore
		// set it.
		response?.toModuleItemList()?.let { posts ->
			state.posts?.let { lastPosts ->
				lastPosts.addAll(posts)
				// The last current list, now holding the appended page, becomes the posts,
				// together with the next page's key.
				val newState = state.copy(posts = lastPosts, nextPage = response.paging.nextCursor.toNextPage(), isNextLoading = false, nextError = null)
				value = newState
				state = newState
			}
		}
	}
}
