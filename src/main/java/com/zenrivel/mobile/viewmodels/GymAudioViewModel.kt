/*
 * Plays a gym audio item as media and keeps a live count of reps reported by playback.
 * RefreshSource fetches the item when the view model is built and on each refresh, and createMedia
 * turns it into a MediaDescriptor. onPlaybackChanged mirrors each playback update's pqReps into
 * repCount. submitResult saves progress through ItemLoader, and a non-null result there marks the
 * reps as already submitted. When that result is missing and no save is running, onCleared hands
 * the remaining reps to a background worker.
 */
package com.zenrivel.mobile.viewmodels

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.media.GymDescriptor
import com.zenrivel.mobile.media.MediaDescriptor
import com.zenrivel.mobile.media.PlaybackData
import com.zenrivel.mobile.workers.enqueuePQLogWorker
import com.zenrivel.xmobile.R
import app.data.provider.AudioItem
import app.dataprovider.AudioItemHelpers
import app.extras.DateUtils
import java.util.Calendar
import kotlinx.coroutines.launch

class GymAudioViewModel(
        context: Context,
        private val gymItemId: String,
        private val header: String,
        private val intent: Intent
) : MediaViewModel(context) {

    val repCount: LiveData<Int>
        get() = _repCount

    val itemLoader: ResponseLiveData<AudioItem>
        get() = loader

    private val refresher = RefreshSource()
    private val _repCount = MutableLiveData<Int>()
    private val loader = ItemLoader()

    override fun onCleared() {
        super.onCleared()
        // Reps that were never submitted are handed to a background worker.
        if (!loader.isLoading() && loader.value?.result == null) {
            val pqReps = _repCount.value
            // A null or zero count logs nothing.
            if (pqReps != null && pqReps > 0) {
                enqueuePQLogWorker(context, pqReps, "gym_item", gymItemId, DateUtils.formatDay(System.currentTimeMillis()))
            }
        }
    }

    override fun createMedia(item: AudioItem): MediaDescriptor {
        // A missing id or link throws a RuntimeException, while a missing duration or
        // reps-per-minute becomes 0. The title combines the item title with header.
        return MediaDescriptor(
                AudioItemHelpers.getId(item) ?: throw RuntimeException("id expected"),
                DateUtils.formatCalendarDay(Calendar.getInstance()),
                4,
                Uri.parse(AudioItemHelpers.getLink(AudioItemHelpers.getData(item)) ?: throw RuntimeException("link expected")),
                context.getString(R.string.gym),
                context.getString(R.string.gym_title_format_string, AudioItemHelpers.getTitle(item), header),
                AudioItemHelpers.getDuration(AudioItemHelpers.getData(item))?.toInt() ?: 0,
                Intent(intent),
                GymDescriptor(AudioItemHelpers.getRepsPerMinute(AudioItemHelpers.getData(item)) ?: 0),
                null,
                keepProgress = AudioItemHelpers.isKeepProgress(AudioItemHelpers.getData(item))
        )
    }

    override fun createSubscriber(): EntrySubscriber {
        return refresher
    }

    override fun onPlaybackChanged(data: PlaybackData) {
        super.onPlaybackChanged(data)
        val current = _repCount.value
        // A new value is posted only when it differs, so updates of 3 and then 3 again post once.
        // postValue lets this run from any thread.
        if (current == null || current != data.pqReps) {
            _repCount.postValue(data.pqReps)
        }
    }

    override fun refresh() {
        launch { refresher.fetchItem() }
    }

    fun submitResult(progress: Int) {
        launch { loader.saveProgress(progress) }
    }

    private inner class ItemLoader : ResponseLiveData<AudioItem>() {

        suspend fun saveProgress(progress: Int) {
            requestData {
                dataProvider.addPqReps(progress, "gym_item",
                        gymItemId, DateUtils.formatDay(System.currentTimeMillis()))
                // The save yields a new AudioItem that holds only the progress. It becomes
                // loader's result, which onCleared reads as proof the reps were submitted.
                val result = AudioItem()
                AudioItemHelpers.setItemProgress(result, progress)
                result
            }
        }
    }

    private inner class RefreshSource : EntrySubscriber() {

        suspend fun fetchItem() {
            requestData {
                dataProvider.findGymItem(gymItemId)
            }
        }
    }

    /**
     * This init block sits after the property declarations because initializers run in textual
     * order. refresh needs refresher to exist, and the rep count starts at 0.
     */
    init {
        _repCount.value = 0
        refresh()
    }
}
