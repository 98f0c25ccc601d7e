/*
 * Opens SinglePostActivity for the given post id, expecting a result under the caller's request
 * code.
 */
package com.zenrivel.mobile.ui.social_network.post

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.extras.postId

fun AppCompatActivity.showPost(requestCode: Int, postId: String) {
    startActivityForResult(Intent(this, SinglePostActivity::class.java).apply {
        this.postId = postId
    }, requestCode)

}
