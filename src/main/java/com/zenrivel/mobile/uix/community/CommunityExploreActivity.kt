/*
 * Shows the community explore screen by inflating its layout on top of BaseFeedActivity;
 * onDeleteItem is overridden with no body, so delete requests have no effect here.
 */
package com.zenrivel.mobile.uix.community

import android.os.Bundle
import com.zenrivel.mobile.ui.community.BaseFeedActivity
import com.zenrivel.xmobile.R

class CommunityExploreActivity : BaseFeedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x_community_explore)
    }

    override fun onDeleteItem(tag: String, itemId: String) {
    }
}
