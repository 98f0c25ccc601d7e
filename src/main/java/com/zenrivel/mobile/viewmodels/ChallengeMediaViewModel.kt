/*
 * Plays the audio of one coach challenge for a fixed challenge id and date. refresh loads the
 * challenge element into challengeSource, which the base class gets from createSubscriber and
 * turns into a descriptor with createMedia. submit loads the challenge into completionSource,
 * which createObserver hands out. When playback ends, the challenge is reported as completed, and
 * a challenges data change for the same id reloads the element.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers
import app.extras.challengeId
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.media.MediaDescriptor
import com.zenrivel.xmobile.R
import kotlinx.coroutines.launch

class ChallengeMediaViewModel(context: Context, private val challengeId: String, private val date: String, private  val intent: Intent): AbstractPlaybackViewModel(context) {
    private inner class ChallengeItemSource : EntrySubscriber() {
        suspend fun loadItem() {
            requestData {
                dataProvider.getElementForChallenge(challengeId, date)
            }
        }
    }

    private inner class CompletionSource : ResponseLiveData<JsonObject>() {
        suspend fun markCompleted() {
            requestData {
                dataProvider.getChallenge(challengeId, date)
            }
        }
    }

    init {
        refresh()
    }

    private val challengeSource = ChallengeItemSource()

    private val completionSource = CompletionSource()

    /**
     * Completion is reported here, not in submit, which only reloads the challenge into
     * completionSource.
     */
    override fun onPlaybackEnded() {
        launchSafely {
            dataProvider.completeChallenge(challengeId, date)
        }
    }

    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        val dataType = intent?.getStringExtra("data_type_extra")
        val bundle = intent?.getBundleExtra("data_bundle_extra")

        // A null intent or bundle, another data type, or a different challenge id leaves the
        // loaded item as it is.
        if(dataType == "challenges_data_type" && bundle != null && bundle.challengeId == challengeId){
            refresh()
        }
    }

    override fun createMedia(item: JsonObject): MediaDescriptor? {
        val uri = AudioItemHelpers.getId(item)?.let {id ->
            AudioItemHelpers.getLink(AudioItemHelpers.getAudio(item))?.let { Uri.parse(it) }?.let {
                // A descriptor is built only when the item has an id and its audio has a link;
                // otherwise the result is null. A missing title becomes an empty string and a
                // missing duration becomes 0. The stored intent is copied, so the descriptor gets
                // its own Intent instance.
                MediaDescriptor(id,
                        date,
                        2,
                        it,
                        context.getString(R.string.coach_challenge),
                        AudioItemHelpers.getTitle(item) ?: "",
                        AudioItemHelpers.getDuration(AudioItemHelpers.getAudio(item)) ?: 0,
                        Intent(intent),
                        null,
                        null,
                        AudioItemHelpers.isKeepProgress(AudioItemHelpers.getAudio(item)))
            }
        }

        return uri
    }

    /**
     * The same instance is returned on every call, so the base class watches the live data that
     * refresh fills.
     */
    override fun createSubscriber(): EntrySubscriber {
        return challengeSource
    }

    override fun refresh() {
        launch { challengeSource.loadItem() }
    }

    override fun createObserver(): ResponseLiveData<JsonObject> {
        return completionSource
    }

    override fun submit() {
        launch { completionSource.markCompleted() }
    }
}
