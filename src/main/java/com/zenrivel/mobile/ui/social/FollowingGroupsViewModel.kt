/*
 * Keeps a live result of the current user's groups, loaded on creation and again when a community
 * broadcast reports a group follow or unfollow.
 */
package com.zenrivel.mobile.ui.social

import android.content.Intent
import android.os.Bundle
import app.dataprovider.PIDataProvider
import app.extras.communityAction
import app.data.provider.setUserSettings
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

class FollowingGroupsViewModel : PIViewModel() {

    /**
     * A bound reference, so the provider is read on every call rather than captured once.
     */
    val groupsLoader = GroupsLoader(::dataProvider)

    /**
     * Runs after groupsLoader is set, because Kotlin runs initializers in declaration order;
     * placed above it, this would see null.
     */
    init {
        refreshGroups()
    }

    override fun onDataChange(intent: Intent?) {
        when (intent?.getStringExtra("data_type_extra")) {
            "community_data_type" -> handleBundleAction(intent.getBundleExtra("data_bundle_extra"))
            else -> super.onDataChange(intent)
        }
    }

    private fun handleBundleAction(bundle: Bundle?) {
        when (bundle?.communityAction) {
            "community_action_follow_group", "community_action_unfollow_group" -> refreshGroups()
        }
    }

    fun refreshGroups() {
        launch {
            groupsLoader.loadGroups()
        }
    }

    inner class GroupsLoader(
        private val dataProvider: () -> PIDataProvider?
    ) : ResponseLiveData<JsonObject>() {

        suspend fun loadGroups() {
            requestData {
                // A missing provider yields null; otherwise the groups response gets the cached
                // profile attached before it is published.
                dataProvider()?.getMyGroups()?.apply {
                    apply {
                        setUserSettings(dataProvider()?.getCachedProfile())
                    }
                }
            }
        }
    }
}
