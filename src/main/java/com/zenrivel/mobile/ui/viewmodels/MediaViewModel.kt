package com.zenrivel.mobile.ui.viewmodels

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File

/**
 * Picks an image, copies it into the cache and hands it to onMediaSelected.
 */
abstract class MediaViewModel(private val context: Context) : PIViewModel() {

    private val state = MutableLiveData(PostState.INIT)

    val postState: LiveData<PostState>
        get() = state

    fun insertImage(activity: Activity) {
        state.value = PostState.PICKING
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST)
    }

    /**
     * Results of other requests are ignored; a cancelled pick goes back to INIT.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != PICK_IMAGE_REQUEST) return
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null) {
            state.value = PostState.INIT
            return
        }
        state.value = PostState.PROCESSING
        execute({ media: MediaItem ->
            onMediaSelected(media)
            // onMediaSelected runs before the state returns to INIT.
            state.value = PostState.INIT
        }, { state.value = PostState.ERROR }) {
            val resolver = context.contentResolver
            // The timestamp gives each pick its own cache file.
            val file = File(context.cacheDir, "media_${System.currentTimeMillis()}")
            // A null stream throws here, which ends in ERROR.
            resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            MediaItem(file.name, resolver.getType(uri), uri.toString(), file)
        }
    }

    open fun onMediaSelected(media: MediaItem?) {}

    companion object {
        private const val PICK_IMAGE_REQUEST = 7001
    }
}
