/*
 * Keeps a paged list in liveState, filled through the data provider, and reloads it when
 * reflection data changes; when the user's profile changes it patches the first entry in place
 * instead of reloading.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import app.data.provider.getUserId
import app.data.provider.getUserName
import app.data.provider.setUserId
import app.data.provider.setUserName
import com.zenrivel.mobile.ui.social.LoadableViewModel
import com.zenrivel.mobile.ui.social.PageableResponse
import kotlinx.coroutines.launch

class EndOfWeekDaysViewModel : LoadableViewModel() {
    /**
     * The provider is passed as a lambda, so liveState reads dataProvider each time it needs it.
     */
    val liveState = SaboteursDataSource { dataProvider }

    init {
        reload()
    }

    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        when (intent?.getStringExtra("data_type_extra")) {
            "reflection_data_type" -> reload()
            "user_profile_data" -> {
                // Copy the current user's id and name into the first entry
                liveState.modify{
                    it.get(0)?.asJsonObject?.also{
                        val userSettings = dataProvider.getCachedProfile()
                        it.setUserId(userSettings.getUserId())
                        it.setUserName(userSettings.getUserName())
                    }
                    // The same collection is returned after the in-place edit.
                    it
                }
            }
        }
    }


    override fun load(pageId: String?) {
        launch {
            liveState.loadNextPage(pageId)
        }
    }
}
