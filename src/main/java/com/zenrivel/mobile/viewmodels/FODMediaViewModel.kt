/*
 * Plays the focus audio for one day and date: FocusLoader fetches the day record, createMedia
 * turns it into a MediaDescriptor, and when playback ends the focus is started on the provider.
 * Completion goes through CompletedItemLoader, whose result is exposed by createObserver. A focus
 * data-change broadcast reloads the record only when its bundle carries this view model's dayId.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.extras.dayId
import app.data.provider.getDuration as getAudioDuration
import app.data.provider.id
import app.data.provider.getTitle as getAudioTitle
import app.data.provider.audio as getFocusAudio
import app.data.provider.isKeepProgress
import app.data.provider.link
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.media.MediaDescriptor
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

class FODMediaViewModel(context: Context, private val dayId: String, private val date: String, private val intent: Intent): AbstractPlaybackViewModel(context = context) {

    init {
        refresh()
    }
    private val focusLoader = FocusLoader()
    private val completionSource = CompletedItemLoader()

    override fun createSubscriber(): EntrySubscriber = focusLoader

    override fun onPlaybackEnded() {
        // Starting the focus runs in launchSafely, unlike the loads, which use launch.
        launchSafely {
            dataProvider.startFocus(dayId, date)
        }
    }

    override fun onDataChange(intent: Intent?) {
        super.onDataChange(intent)
        when(intent?.getStringExtra("data_type_extra")) {
            // Reload only when the focus of this day has changed
            "focus_data_type" -> intent?.getBundleExtra("data_bundle_extra")?.also {
                // Broadcasts for other days are ignored and cause no refetch.
                if(it.dayId == dayId) {
                    refresh()
                }
            }
        }
    }


    override fun createMedia(item: JsonObject): MediaDescriptor? {
        // A missing id or audio link yields null rather than a descriptor; a missing title becomes
        // an empty string and a missing duration 0.
        return item.id?.let { id ->
            item.getFocusAudio().link?.let{link ->
                Uri.parse(link)?.let{uri->
                    MediaDescriptor(id,
                        date,
                        1,
                        uri,
                        context.getString(R.string.focus_of_the_day),
                        item.getAudioTitle() ?: "",
                        item.getFocusAudio().getAudioDuration() ?: 0,
                        Intent(intent),
                        null,
                        null,
                        keepProgress = item.getFocusAudio().isKeepProgress()
                    )
                }
            }
        }
    }

    override fun createObserver(): ResponseLiveData<JsonObject> = completionSource
    /**
     * Marking completed calls completeFocus for this day and date; the result lands in the
     * observer returned by createObserver.
     */
    override fun submit() {
        launch {
            completionSource.markItemCompleted()
        }
    }

    override fun refresh() {
        launch {
            focusLoader.loadFocusItem()
        }
    }

    /**
     * Is the subscriber handed out by createSubscriber, so refresh feeds the same object the base
     * class gets.
     */
    private inner class FocusLoader : EntrySubscriber() {

        suspend fun loadFocusItem() {
            requestData {
                // Fetches the record keyed by both dayId and date.
                dataProvider.getDayRecord(dayId, date)
            }
        }
    }

    /**
     * Backs both submit and createObserver, so completion results appear on the same object
     * observers hold.
     */
    private inner class CompletedItemLoader: ResponseLiveData<JsonObject>() {
        suspend fun markItemCompleted() {
            requestData {
                dataProvider.completeFocus(dayId, date)
            }
        }
    }
}
