/*
 * Holds a paged list in GroupsModel for the screen. The first page loads when the view model is
 * created, and later pages load through load. A community post or comment change triggers a full
 * reload.
 */
package com.zenrivel.mobile.ui.social

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import app.extras.communityAction
import kotlinx.coroutines.launch

class GroupsViewModel : LoadableViewModel() {
    private val groupsModel: GroupsModel by lazy {
        GroupsModel(::dataProvider)
    }

    init {
        launch {
            groupsModel.loadNextPage(null)
        }
    }

    /**
     * A null intent or a missing type extra gives null, which falls to the superclass handler like
     * any other type.
     */
    override fun onDataChange(intent: Intent?) {
        when (intent?.getStringExtra("data_type_extra")) {
            "community_data_type" -> {
                handleCommunityAction(intent.getBundleExtra("data_bundle_extra"))
            }
            else -> super.onDataChange(intent)
        }
    }

    private fun handleCommunityAction(bundle: Bundle?) {
        // Only the four comment and post create or delete actions reload; any other action, or a
        // null bundle, is ignored.
        when (bundle?.communityAction) {
            "community_action_comment_created",
            "community_action_comment_deleted",
            "community_action_post_created",
            "community_action_post_deleted" -> reload()
        }
    }

    override fun load(parentUid: String?) {
        launch {
            groupsModel.loadNextPage(parentUid)
        }
    }

    /**
     * The model object is itself the LiveData, so observers read it directly with nothing mapped
     * in between.
     */
    fun getGroups(): LiveData<PageableResponse> = groupsModel
}
