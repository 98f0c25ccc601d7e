/*
 * Forwards feed user actions to the hosting context when it implements FeedListener. The listener
 * is captured in onAttach and cleared in onDetach, and every forward uses a safe call, so actions
 * outside that window are silently dropped. Subclasses can override most hooks to intercept an
 * action before it reaches the host.
 */
package com.zenrivel.mobile.ui.feed.fragment

import android.content.Context
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.base.UIFragment

abstract class FeedListenerFragment : UIFragment() {

    /**
     * Null before the first attach and after detach.
     */
    private var listener: FeedListener? = null

    //actions
    protected open fun onShowImages(images: ArrayList<String>, index: Int) {
        listener?.onShowImages(images, index)
    }

    protected open fun onShowPost(postId: String) {
        listener?.onShowPost(postId)
    }

    protected open fun onShowUser(userId: String, media: String?) {
        listener?.onShowUser(userId, media)
    }

    protected open fun onOpenCommunityGroup(groupId: String, name: String?) {
        listener?.onOpenCommunityGroup(groupId, name)
    }

    protected open fun onCommentLongPress(commentId: String) {
        listener?.onCommentLongPress(commentId)
    }

    protected open fun onCreateNewPost(item: JsonObject?) {
        listener?.onCreateNewPost(item)
    }

    protected open fun onDeletePost(postId: String) {
        listener?.onDeletePost(postId)
    }

    protected open fun onFollowGroup(groupId: String, follow: Boolean) {
        listener?.onFollowGroup(groupId, follow)
    }

    protected open fun onFollowUser(userId: String, follow: Boolean) {
        listener?.onFollowUser(userId, follow)
    }

    /**
     * Not open, unlike the other hooks, so subclasses cannot intercept this action.
     */
    protected fun onOpenSettings() {
        listener?.onOpenSettings()
    }

    protected open fun onEditPost(post: JsonObject) {
        listener?.onEditPost(post)
    }

    protected open fun onEditProfile() {
        listener?.onEditProfile()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // keeps the previous listener when the host does not implement FeedListener
        if (context is FeedListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops the fragment from holding the host after detach; actions
        // until the next attach do nothing.
        listener = null
    }

}
