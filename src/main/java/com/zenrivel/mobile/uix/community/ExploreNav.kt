/*
 * Starts the community explore screen from any Context.
 */
package com.zenrivel.mobile.uix.community

import android.content.Context
import android.content.Intent

fun Context.showCommunityExplore() {
    startActivity(Intent(this, CommunityExploreActivity::class.java))
}
