/*
 * Holds the media attached to a post and sends them with the post text through PostQueryLoader.
 * Media come from onMediaSelected or a JSON array and can be removed later. Each change assigns a
 * list back to _mediaList so that observers of mediaList are notified. userData loads the profile.
 */
package com.zenrivel.mobile.ui.social

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers
import app.extras.toJsonObjectList
import app.data.provider.contentType
import app.data.provider.fileName
import app.data.provider.setType
import com.zenrivel.mobile.data.ProfileLiveData
import com.zenrivel.mobile.ui.viewmodels.MediaItem
import com.zenrivel.mobile.ui.viewmodels.MediaViewModel
import kotlinx.coroutines.launch

class PostViewModel(context: Context) : MediaViewModel(context) {

    val repository = PostQueryLoader { dataProvider }

    /**
     * Because it is lazy, the profile request is launched only the first time userData is read.
     */
    val userData: LiveData<JsonObject> by lazy {
        ProfileLiveData { dataProvider }.also {
            launch {
                it.loadProfile()
            }
        }
    }

    private val _mediaList = MutableLiveData<ArrayList<JsonObject>>()

    val mediaList: LiveData<ArrayList<JsonObject>>
        get() = _mediaList

    override fun onMediaSelected(media: MediaItem?) {
        super.onMediaSelected(media)
        if (media != null) {
            addMedia(media)
        }
    }

    fun loadMedia(mediaArray: JsonArray) {

        val list = ArrayList<JsonObject>()

        list.addAll(mediaArray.toJsonObjectList())

        // Replaces any existing media rather than appending to them.
        _mediaList.value = list

    }

    fun addMedia(media: MediaItem) {
        // A new list is built on each call, so the previously published value is not changed in
        // place.
        val list = ArrayList<JsonObject>()

        _mediaList.value?.let {
            list.addAll(it)
        }

        // Title, subtitle, url and the absolute file path are copied from the media item, and the
        // type, content type and file name that the upload sends and reads.
        list.add(JsonObject()
            .apply {
                AudioItemHelpers.setTitle(this, media.title)
                AudioItemHelpers.setSubtitle(this, media.subtitle)
                AudioItemHelpers.setUrl(this, media.url)
                AudioItemHelpers.setFilePath(this, media.file.absolutePath)
                setType(media.subtitle)
                contentType = media.subtitle
                fileName = media.title
            }
        )

        _mediaList.value = list
    }

    fun createUpdatePost(key: String?, name: String?, text: String) {
        launch {
            // Sends the current media list, which is null when nothing has been added or loaded.
            repository.loadPostByKey(key, name, text, mediaList.value)
        }
    }

    fun removeMedia(media: JsonObject) {
        val list = _mediaList.value

        // An item matches when either its id or its key equals the given media's
        val index = if (list != null) {
            // Example: a given media with no id but key "a" matches an item with key "a" through
            // the second test. If the media has neither id nor key, nothing matches and the list
            // is left unchanged.
            list.indexOfFirst { item ->
                AudioItemHelpers.getId(media)?.let { AudioItemHelpers.getId(item)?.equals(it) } ?: false ||
                        AudioItemHelpers.getKey(media)?.let { AudioItemHelpers.getKey(media)?.equals(AudioItemHelpers.getKey(item)) } ?: false
            }
        }else-1
        if(index >= 0) {
            // Unlike addMedia, this removes the item from the published list in place before
            // assigning it back.
            list?.removeAt(index)
            _mediaList.value = list
        }
    }


}
