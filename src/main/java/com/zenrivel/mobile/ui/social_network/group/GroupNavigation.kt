/*
 * Opens SocialNetworkGroupActivity for a result and passes the group id and the optional group
 * name as intent extras. The caller receives the outcome under requestCode in onActivityResult.
 */
package com.zenrivel.mobile.ui.social_network.group

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import app.extras.groupId
import app.extras.groupName

fun AppCompatActivity.showCommunityGroup(requestCode: Int, groupId: String, groupName: String?) {
    startActivityForResult(
        Intent(
            this,
            SocialNetworkGroupActivity::class.java
        ).apply {
            this.groupId = groupId
            this.groupName = groupName
        }, requestCode
    )
}
