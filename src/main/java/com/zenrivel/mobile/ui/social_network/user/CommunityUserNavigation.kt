/*
 * Starts the community user screen for a result, passing the user id and an optional display name
 * as intent extras that the activity reads back.
 */
package com.zenrivel.mobile.ui.social_network.user

import android.app.Activity
import android.content.Intent
import app.extras.userId
import app.extras.userName

fun Activity.showCommunityUser(
    requestCode: Int,
    userId: String,
    userName: String?) {
    startActivityForResult(
        Intent(this, SocialNetworkUserActivity::class.java).apply {
            this.userId = userId
            this.userName = userName
        }, requestCode
    )
}
