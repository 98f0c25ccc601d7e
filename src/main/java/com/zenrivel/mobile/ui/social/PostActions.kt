/*
 * Extension helpers that update a post's JsonObject in place when it is liked or commented on.
 */
package com.zenrivel.mobile.ui.social

import app.data.provider.getCommentCount
import app.data.provider.getLikeCount
import app.data.provider.isLiked
import app.data.provider.setCommentCount
import app.data.provider.setLikeCount
import app.data.provider.setLiked
import com.google.gson.JsonObject

/**
 * Sets the post's liked state and adjusts its like count when that state changes
 */
fun JsonObject.toggleLike(liked: Boolean) {
    // Nothing changes unless the state differs; a missing count stays null, so liking a post with
    // 4 likes stores 5.
    if (isLiked() != liked) {
        setLiked(liked)
        val likeCount = getLikeCount()?.let {
            var countAfter = it.toInt()
            if(liked){
                countAfter += 1
            }else {
                countAfter -= 1
            }
            countAfter
        }

        setLikeCount(likeCount)
    }
}

fun JsonObject.incrementCommentCount(){
    // A missing count is read as 0, so the first comment stores 1.
    val commentCount: Int = getCommentCount()?: 0
    setCommentCount(commentCount+1)
}

/**
 * Cannot go below 0
 */
fun JsonObject.decrementCommentCount(){
    // At 0 or missing, 0 - 1 is coerced back to 0.
    val commentCount: Int = getCommentCount()?: 0
    setCommentCount(0.coerceAtLeast(commentCount -1))
}
