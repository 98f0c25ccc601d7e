/*
 * Keeps a paged feed of posts held as Gson JSON and applies community events to it. Intents tagged
 * as community data go to handleCommunityAction, which dispatches on the action string either to
 * local edits of comments, likes and posts or to a reload. Every local edit goes through
 * updatePosts, which hands a lambda to the data source; each lambda changes objects in the posts
 * array in place and returns that same array. The public delete and like methods call the data
 * provider in a coroutine, while the protected handlers change only local state.
 */
package com.zenrivel.mobile.ui.social

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.data.provider.comments as children
import app.extras.comment
import app.extras.commentId
import app.extras.communityAction
import app.extras.postId
import app.extras.isLiked
import app.extras.removeFirstObject as removeFirstMatching
import app.data.provider.id as itemId
import kotlinx.coroutines.launch

abstract class PostFeedViewModel : LoadableViewModel() {

    open val state: LiveData<PageableResponse> get() = dataSource

    protected abstract val dataSource: PIPageableResponseLiveData

    private fun updatePosts(transform: JsonArray.() -> JsonArray) {
        dataSource.modify(transform)
    }

    protected open fun addComment(postId: String, comment: JsonObject) = updatePosts {
        firstOrNull { postId == it.asJsonObject.itemId }?.asJsonObject?.let { post ->
            val children: JsonArray = JsonArray()
            children.add(comment)
            post.children?.let { children.addAll(it) }
            post.children = children
            post.incrementCommentCount()
        }
        this
    }

    /**
     * Passes false, so the event changes only local state and the provider is not called again.
     */
    protected open fun onCommentDeleted(commentId: String) = deleteComment(commentId, false)

    protected open fun handleCommunityAction(data: Bundle?) {
        val action = data?.communityAction
        // A null bundle or a missing action is ignored, as is any action string not listed below;
        // a case whose ids or comment are missing also does nothing.
        if (data == null || action == null) return
        when (action) {
            "community_action_avatar_updated" -> reload()
            "community_action_comment_created" -> data.postId?.let { postId ->
                data.comment?.let { comment ->
                    addComment(postId, comment)
                }
            }
            "community_action_comment_deleted" -> data.commentId?.let { commentId ->
                onCommentDeleted(commentId)
            }
            "community_action_comment_liked" -> data.postId?.let { postId ->
                data.commentId?.let { commentId ->
                    val liked = data.isLiked
                    setCommentLiked(postId, commentId, liked)
                }
            }
            "community_action_post_created" -> reload()
            "community_action_post_deleted" -> data.postId?.let { postId ->
                onPostDeleted(postId)
            }
            "community_action_post_liked" -> data.postId?.let { postId ->
                val liked = data.isLiked
                setPostLiked(postId, liked)
            }
        }
    }

    /**
     * Only the first post with a matching id is searched; if that post or the comment is absent,
     * the array is returned unchanged.
     */
    protected open fun setCommentLiked(postId: String, commentId: String, liked: Boolean) =
        updatePosts {
            firstOrNull { postId == it.asJsonObject.itemId }?.asJsonObject?.let { post ->
                post.children?.firstOrNull { child ->
                    commentId == child.asJsonObject.itemId
                }?.asJsonObject?.let { comment ->
                    comment.toggleLike(liked)
                }
            }
            this
        }

    protected open fun setPostLiked(postId: String, liked: Boolean) = updatePosts {
        firstOrNull { postId == it.asJsonObject.itemId }?.asJsonObject?.let { post ->
            post.toggleLike(liked)
        }
        this
    }

    protected open fun onPostDeleted(postId: String) = deletePost(postId, false)

    override fun onDataChange(data: Intent?) {
        // Only intents whose type extra equals the community value are handled here; all others,
        // including a null intent, go to the superclass.
        when (data?.getStringExtra("data_type_extra")) {
            "community_data_type" -> handleCommunityAction(data?.getBundleExtra("data_bundle_extra"))
            else -> super.onDataChange(data)
        }
    }

    /**
     * Runs the page load in a coroutine; a null nextPage is passed unchanged to the data source.
     */
    override fun load(nextPage: String?) {
        launch {
            dataSource.loadNextPage(nextPage)
        }
    }

    // Removes the comment locally; with update set, the data provider is called as well.
    fun deleteComment(commentId: String, update: Boolean = true) = updatePosts {
        // Every post is scanned, because no post id is given; in each post only the first matching
        // child is removed and its count decremented.
        map { it.asJsonObject }.forEach { post ->
            val comment = post.children?.firstOrNull { child ->
                commentId == child.asJsonObject.itemId
            }
            if (comment != null) {
                post.children?.remove(comment)
                post.decrementCommentCount()
                if (update) {
                    post.itemId?.let { postId ->
                        comment.asJsonObject.itemId?.let { foundId ->
                            launchSafely {
                                dataProvider.deleteComment(postId, foundId)
                            }
                        }
                    }
                }
            }
        }
        this
    }

    // Removes the post locally; with update set, the data provider is called as well.
    fun deletePost(postId: String, update: Boolean = true) {
        // The post is removed locally before the provider call starts, and that call's outcome
        // never restores it.
        // The call goes out whether posts are loaded here or not; the provider's broadcast then
        // removes the post from the feeds that show it.
        updatePosts { removeFirstMatching { postId == it.itemId }; this }
        if (update) {
            launchSafely {
                dataProvider.deletePost(postId)
            }
        }
    }

    /**
     * Only the provider is called here; the local like flag changes when setCommentLiked runs.
     */
    fun likeComment(postId: String, commentId: String, liked: Boolean) {
        launchSafely {
            dataProvider.likeComment(postId, commentId, liked)
        }
    }

    fun likePost(postId: String, liked: Boolean) {
        launchSafely {
            dataProvider.likePost(postId, liked)
        }
    }

    /**
     * Only the first element is passed to modification; an empty array is left untouched.
     */
    protected fun modifyPost(modification: (JsonObject) -> Unit) = updatePosts {
        firstOrNull()?.asJsonObject?.let { modification(it) }
        this
    }

}
