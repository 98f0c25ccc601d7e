/*
 * Opens the profile editor for a result under requestCode; RESULT_OK comes back only after save.
 */
package com.zenrivel.mobile.uix.community

import android.app.Activity
import android.content.Intent

fun Activity.openEditProfile(requestCode: Int) {
    startActivityForResult(
        Intent(this, CommunityEditProfileActivity::class.java),
        requestCode
    )
}
