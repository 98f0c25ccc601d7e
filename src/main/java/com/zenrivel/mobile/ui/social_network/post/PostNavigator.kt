/*
 * Launches CreateUpdatePostActivity for a result under the caller's request code.
 * createNewCommunityPost puts an optional group into the intent, and editCommunityPost puts in the
 * post to edit.
 */
package com.zenrivel.mobile.ui.social_network.post

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.extras.group
import app.extras.post
import com.google.gson.JsonObject

fun AppCompatActivity.createNewCommunityPost(requestCode: Int, group: JsonObject?) {
    startActivityForResult(Intent(this, CreateUpdatePostActivity::class.java).apply {
        this.group = group
    }, requestCode)
}

fun AppCompatActivity.editCommunityPost(requestCode: Int, post: JsonObject) {
    startActivityForResult(Intent(this, CreateUpdatePostActivity::class.java).apply {
        this.post = post
    }, requestCode)
}
