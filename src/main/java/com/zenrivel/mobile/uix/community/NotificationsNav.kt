/*
 * Starts the community notifications screen from any Context.
 */
package com.zenrivel.mobile.uix.community

import android.content.Context
import android.content.Intent

fun Context.showCommunityNotifications() {
    startActivity(Intent(this, CommunityNotificationActivity::class.java))
}
