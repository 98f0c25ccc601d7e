package com.zenrivel.mobile.ui.feed.fragment

import com.google.gson.JsonObject

/**
 * What a host activity does for the feed fragments it shows.
 */
interface FeedListener {
    fun onShowImages(images: ArrayList<String>, index: Int)
    fun onShowPost(postId: String)
    fun onShowUser(userId: String, name: String?)
    fun onOpenCommunityGroup(groupId: String, name: String?)
    fun onCommentLongPress(commentId: String)
    fun onCreateNewPost(item: JsonObject?)
    fun onDeletePost(postId: String)
    /**
     * follow is the requested state: true follows, false unfollows.
     */
    fun onFollowGroup(groupId: String, follow: Boolean)
    fun onFollowUser(userId: String, follow: Boolean)
    fun onOpenSettings()
    fun onEditPost(post: JsonObject)
    fun onEditProfile()
}
