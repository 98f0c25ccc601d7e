/*
 * Holds one post and its comments as a JSON array whose first element is the post, and serves it
 * to the UI through a lazily created PostDetailSource that starts loading when the view model is
 * built. Every edit goes through stateHolder.modify, whose lambda receives the current JsonArray
 * and returns the array to keep. Comments and likes are changed in the list first and then sent to
 * dataProvider. A new comment appears at once as a pending placeholder keyed by a random local id,
 * which is swapped for the server's copy when it arrives. Community broadcasts replay likes and
 * deletions with notify false, so the change is applied locally without a server call.
 */
package com.zenrivel.mobile.ui.social

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.extras.commentId
import app.extras.communityAction
import app.extras.postId
import app.extras.isLiked
import app.data.provider.id
import app.data.provider.getLocalId
import app.data.provider.getUser
import app.data.provider.setAvatarUrl as setAvatar
import app.data.provider.setCreatedAt
import app.data.provider.setLikeCount as setLikesCount
import app.data.provider.setLiked
import app.data.provider.setLocalId
import app.data.provider.setParentId
import app.data.provider.setPending
import app.data.provider.setReplyToUser
import app.data.provider.setText
import app.data.provider.setUser
import app.data.provider.setUserName
import java.util.UUID
import kotlinx.coroutines.launch

class SinglePostViewModel(private val postId: String) : LoadableViewModel() {
    val repository = PostFetcher(::dataProvider)
    /**
     * Created on first use, which is the init block's loadNextPage call; liveState returns this
     * same object.
     */
    private val stateHolder by lazy { PostDetailSource(postId, ::dataProvider) }

    init {
        launch {
            stateHolder.loadNextPage(null)
        }
    }

    /**
     * Only data_type_extra equal to community_data_type is handled here, using the intent's data
     * bundle; any other type goes to the base class.
     */
    override fun onDataChange(intent: Intent?) {
        val type = intent?.getStringExtra("data_type_extra")
        when (type) {
            "community_data_type" -> handleCommunityAction(intent?.getBundleExtra("data_bundle_extra"))
            else -> super.onDataChange(intent)
        }
    }

    override fun load(page: String?) {
        launch {
            stateHolder.loadNextPage(page)
        }
    }

    val liveState: LiveData<PageableResponse> get() {
        return stateHolder
    }

    /**
     * A non-null parent makes the comment a reply that records the parent's id and a copy of its
     * user.
     */
    fun postComment(text: String, parent: JsonObject?) {
        // Local id that lets onCommentCreated find this placeholder later, since the server's id
        // is not known yet.
        val id = UUID.randomUUID().toString()

        // The new comment goes right after the post, which is always the first item
        stateHolder.modify {
            val list = JsonArray()
            list.add(it.first())

            // The placeholder uses the current user's name and avatar with a random user id, zero
            // likes, the current time and pending set.
            val commentWrapper = JsonObject().apply {
                setUser(JsonObject().apply {
                    this.id = UUID.randomUUID().toString()
                    setUserName(userRepository.chatUsername)
                    setAvatar(userRepository.avatar)
                })

                parent?.let {
                    setParentId(it.id)
                    setReplyToUser(it.getUser()?.deepCopy())
                }
                setLikesCount(0)
                setLiked(false)
                setCreatedAt(System.currentTimeMillis())
                setLocalId(id)
                setPending(true)
                setText(text)
            }

            list.add(commentWrapper)

            // Copies the rest after the new comment, so [post, c1, c2] becomes [post, new, c1,
            // c2].
            for (i in 1 until it.size()) {
                list.add(it[i])
            }

            it[0].asJsonObject?.incrementCommentCount()

            list
        }

        val onCommentCreated: (JsonObject?) -> Unit = { comment ->
            // Replace the pending placeholder with the comment returned by the server
            stateHolder.modify {
                val index = it.indexOfFirst { element ->
                    element.asJsonObject.getLocalId() == id
                }

                // If the placeholder is gone or the server returned null, the list is kept as it
                // is and the pending item stays.
                if (index >= 0 && comment != null) {
                    it[index] = comment
                }

                it
            }
        }
        // Failures to create the comment are ignored
        val onCommentNotCreated: (Throwable) -> Unit = { }

        execute(onCommentCreated::invoke, onCommentNotCreated::invoke) {
            dataProvider.createComment(postId, text, parent.id)
        }
    }

    /**
     * Removes the first item with this id and lowers the post's comment count. An unknown id
     * changes nothing and sends nothing. With notify false only the local list changes.
     */
    fun removeComment(id: String, notify: Boolean = true) {
        stateHolder.modify {
            val index = it.indexOfFirst { i ->
                i.asJsonObject.id == id
            }

            if (index >= 0) {
                it.remove(index)
                it[0].asJsonObject?.decrementCommentCount()

                if (notify) {
                    launchSafely {
                        dataProvider.deleteComment(postId, id)
                    }
                }
            }

            it
        }
    }

    /**
     * Loads this post by id through repository in a coroutine.
     */
    fun deletePost() {
        launch {
            repository.loadPostById(postId)
        }
    }

    fun setPostLiked(liked: Boolean, notify: Boolean) {
        stateHolder.modify {
            // If the post has not loaded yet, nothing changes locally, but with notify the like is
            // still sent.
            if (it.size() > 0) {
                val post = it[0].asJsonObject
                post?.toggleLike(liked)
            }

            it
        }

        if (notify) {
            launchSafely {
                dataProvider.likePost(postId, liked)
            }
        }
    }

    /**
     * An id missing from the list changes nothing locally, yet with notify true the like is still
     * sent to the server.
     */
    fun setCommentLiked(id: String, liked: Boolean, notify: Boolean = true) {
        stateHolder.modify {
            it.firstOrNull { c ->
                c.asJsonObject.id == id
            }?.asJsonObject?.toggleLike(liked)

            it
        }

        if (notify) {
            launchSafely {
                dataProvider.likeComment(postId, id, liked)
            }
        }
    }

    /**
     * Post actions apply only when the bundle's post id matches this view model's post id. Comment
     * actions go by comment id alone. A null bundle or an unknown action does nothing.
     */
    private fun handleCommunityAction(bundle: Bundle?) {
        bundle?.run {
            when (communityAction) {
                "community_action_post_liked" -> {
                    val id = postId

                    // The this@ qualifier is needed because inside bundle.run the bare postId
                    // reads the bundle's value.
                    if (id != null && this@SinglePostViewModel.postId == id) {
                        setPostLiked(isLiked, false)
                    }
                }
                "community_action_comment_liked" -> {
                    val id = commentId

                    if (id != null) {
                        setCommentLiked(id, isLiked, false)
                    }
                }
                "community_action_comment_deleted" -> {
                    val id = commentId

                    if (id != null) {
                        removeComment(id, false)
                    }
                }
                "community_action_post_deleted" -> {
                    val id = postId

                    if (id != null && this@SinglePostViewModel.postId == id) {
                        // Publishes an empty JsonObject as the repository result for this post.
                        repository.setResult(JsonObject())
                    }
                }
                "community_action_avatar_updated" -> reload()
            }
        }
    }
}
