/*
 * Backs the settings screen: the profile loads from the data provider into settingsStore, and
 * field setters write straight through to the data provider. Picking an avatar marks its file as
 * pending and queues an upload worker. The profile is reloaded at construction and again on a
 * user_profile_data broadcast.
 */
package com.zenrivel.mobile.ui.viewmodels

import android.content.Context
import android.content.Intent
import com.zenrivel.mobile.data.ProfileLiveData
import com.zenrivel.mobile.workers.WorkVersionStore
import com.zenrivel.mobile.workers.cancelAllWorks
import com.zenrivel.mobile.workers.enqueueUploadAvatarWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.data.provider.reflectionTime as hEndTime
import app.data.provider.challengeStartTime as hStartTime
import app.data.provider.getProfile
import java.io.File

class SettingsViewModel(private val context: Context) : MediaViewModel(context) {

    val settingsStore = ProfileLiveData(this::dataProvider)

    init {
        // The profile starts loading as soon as the model is built, so settingsStore begins
        // filling before any screen asks.
        syncUserProfile()
    }

    override fun onMediaSelected(avatar: MediaItem?) {
        super.onMediaSelected(avatar)
        avatar?.apply {
            // A null avatar or a missing subtitle skips saving; the subtitle is passed on as the
            // week argument.
            saveAvatar(file, subtitle ?: return)
        }
    }

    /**
     * Records the absolute path as the pending avatar, then queues the upload worker with that
     * same path and week.
     */
    private fun saveAvatar(avatar: File, week: String) {
        dataProvider.setPendingAvatar(avatar.absolutePath)
        enqueueUploadAvatarWorker(context, avatar.absolutePath, week)
    }

    /**
     * Returns the launched Job, which the callers in this class ignore.
     */
    private fun syncUserProfile(): Job {
        return launch {
            settingsStore.loadProfile()
        }
    }

    /**
     * Local data and the work version store are both cleared on the IO dispatcher, and onFinish
     * runs only after both calls return.
     */
    fun clearData(onFinish: () -> Unit) {
        launch {
            withContext(Dispatchers.IO) {
                dataProvider.clearLocalData(true)
                WorkVersionStore(context).clear()
            }
            onFinish()
        }
    }

    fun setTimezone(timezone: String?) {
        dataProvider.setTimezone(timezone)
    }

    fun setFirstName(name: String) {
        dataProvider.setFirstName(name)
    }

    fun setLastName(name: String?) {
        dataProvider.setLastName(name)
    }

    fun setProfilePrivate(isPrivate: Boolean) {
        dataProvider.setProfilePrivate(isPrivate)
    }

    fun setWebsite(website: String?) {
        dataProvider.setWebsite(website)
    }

    fun setBio(bio: String?) {
        dataProvider.setBio(bio)
    }

    fun updateStartTime(value: String) {
        dataProvider.setChallengeReminderTime(value)
    }

    fun updateEndTime(value: String) {
        dataProvider.setReflectionReminderTime(value)
    }

    fun mutateReminderTime(value: String) {
        dataProvider.setFocusReminderTime(value)
    }

    fun mutateFocusOfTheDay(enabled: Boolean) {
        dataProvider.setFocusRemindersEnabled(enabled)
    }

    fun mutateCoachChallenge(enabled: Boolean) {
        dataProvider.setChallengeRemindersEnabled(enabled)
    }

    fun mutateCoachChallengeExpiration(enabled: Boolean) {
        dataProvider.setPqRemindersEnabled(enabled)
    }

    fun mutateReflections(enabled: Boolean) {
        dataProvider.setReflectionRemindersEnabled(enabled)
    }

    fun mutateCommunity(enabled: Boolean) {
        dataProvider.setCommunityRemindersEnabled(enabled)
    }

    /**
     * Reads the provider's cached profile at call time rather than settingsStore; with no
     * challenge start time set, the getter returns 09:00.
     */
    val startTime: String get() {
        val profile = dataProvider.getCachedProfile().getProfile()
        return profile.hStartTime ?: "09:00"
    }

    /**
     * With no reflection time set, the getter returns 21:00.
     */
    val endTime: String get() {
        val profile = dataProvider.getCachedProfile().getProfile()
        return profile.hEndTime ?: "21:00"
    }

    fun setAvatarUrl(avatarUrl: String?) {
        dataProvider.setAvatarUrl(avatarUrl)
    }

    /**
     * Calls cancelAllWorks with the context once the superclass has finished its own cleanup.
     */
    override fun onCleared() {
        super.onCleared()
        cancelAllWorks(context)
    }

    /**
     * The superclass handles every intent first. Only the user_profile_data type also starts a
     * fresh profile load.
     */
    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        when (intent?.getStringExtra("data_type_extra")) {
            "user_profile_data" -> syncUserProfile()
        }
    }

}
