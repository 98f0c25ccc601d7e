package com.zenrivel.mobile.util

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.tasks.OnSuccessListener

/**
 * Adapts a Kotlin lambda to the Play Core success listener; failures are not observed.
 */
internal class UpdateListener(private val callback: (AppUpdateInfo)->Unit ) : OnSuccessListener<AppUpdateInfo> {
    override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
        callback(appUpdateInfo)
    }
}
