/*
 * Plays a single audio component from a module step. RefreshSource fetches the component when the
 * view model is built and on each refresh, and createMedia builds its MediaDescriptor.
 * recordCompletion replaces the fetched item with a new timestamped item through ReplaceLiveData,
 * whose responses are exposed as itemLoader.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zenrivel.mobile.data.ReplaceLiveData
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.media.MediaDescriptor
import app.data.provider.AudioItem
import app.dataprovider.AudioItemHelpers
import app.extras.DateUtils
import java.util.Calendar
import kotlinx.coroutines.launch

class ModuleAudioViewModel(
        context: Context,
        private val moduleId: String,
        private val stepId: String,
        private val componentId: String,
        private val label: String?,
        private val description: String?,
        private val intent: Intent
) : MediaViewModel(context) {

    val itemLoader: ResponseLiveData<AudioItem>
        get() = loader

    private val refresher = RefreshSource()
    private val loader = ReplaceLiveData(::dataProvider)

    override fun createMedia(item: AudioItem): MediaDescriptor {
        // Only the id is required, and it throws a RuntimeException when missing. A missing
        // description or title becomes an empty string, and a missing duration becomes 0.
        return MediaDescriptor(
                AudioItemHelpers.getId(item) ?: throw RuntimeException("No ID provided"),
                DateUtils.formatCalendarDay(Calendar.getInstance()),
                7,
                Uri.parse(AudioItemHelpers.getLink(AudioItemHelpers.getData(item))),
                description ?: "",
                AudioItemHelpers.getTitle(item) ?: "",
                (AudioItemHelpers.getDuration(AudioItemHelpers.getData(item)) ?: 0).toInt(),
                Intent(intent),
                null,
                null,
                keepProgress = AudioItemHelpers.isKeepProgress(AudioItemHelpers.getData(item)),
                changeSpeed = AudioItemHelpers.isSpeedChangeable(AudioItemHelpers.getData(item))
        )
    }

    override fun createSubscriber(): EntrySubscriber {
        return refresher
    }

    override fun refresh() {
        launch { refresher.fetchItem() }
    }

    fun recordCompletion() {
        // loadReplace receives the label, so a null label makes completion a silent no-op.
        if (label == null) {
            return
        }
        // This uses the last fetched component, so nothing is recorded before the first fetch
        // succeeds.
        val oldItem = createSubscriber().value?.result
                ?: return
        launch {
            // The replacement item carries only the current time as its timestamp.
            val updatedItem = AudioItem()
            AudioItemHelpers.setTimestamp(updatedItem, System.currentTimeMillis())
            loader.loadReplace(moduleId, label, oldItem, updatedItem)
        }
    }

    private inner class RefreshSource : EntrySubscriber() {

        suspend fun fetchItem() {
            requestData {
                dataProvider.getComponent(moduleId, stepId, componentId, label)
            }
        }
    }

    /**
     * This init block is placed last so that refresher and loader are initialized before refresh
     * runs.
     */
    init {
        refresh()
    }
}
