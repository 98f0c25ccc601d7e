package com.zenrivel.mobile.ui.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Tells the open screens when the session is wiped (LOGIN) and when the server no longer supports
 * this version.
 */
class PIAutoCloseViewModel : PIViewModel() {

    /**
     * No initial value, so observers receive nothing until data is removed.
     */
    private val closeState = MutableLiveData<NavigationTarget>()

    /**
     * Starts false and only ever turns true; nothing here resets it.
     */
    private val versionState = MutableLiveData(false)

    val autoCloseState: LiveData<NavigationTarget>
        get() = closeState

    val versionNotSupported: LiveData<Boolean>
        get() = versionState

    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        when (intent?.getStringExtra("data_type_extra")) {
            "data_removed" -> closeState.value = NavigationTarget.LOGIN
            "version_not_supported" -> versionState.value = true
        }
    }
}
