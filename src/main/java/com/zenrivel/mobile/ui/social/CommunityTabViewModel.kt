/*
 * Keeps a CommunityState in LiveData; init posts the default, tab HOME, which arrives on the main
 * thread rather than at once.
 */
package com.zenrivel.mobile.ui.social

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CommunityTabViewModel : ViewModel()  {
    private val tabState = MutableLiveData<CommunityState>()
    init {
        tabState.postValue(CommunityState())
    }
    data class CommunityState (
        private val tabUIState : CommunityTab = CommunityTab.HOME
    ) {
        enum class CommunityTab { HOME,EXPLORE,ACTIVITY,PROFILE }
    }
}
