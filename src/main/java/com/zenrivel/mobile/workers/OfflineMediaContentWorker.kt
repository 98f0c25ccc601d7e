/*
 * Writes the day's main audio and each challenge's audio into MediaCacheHolder's cache through a
 * cache-backed ExoPlayer data source. Today's formatted date selects the day from the repository.
 * Each URL comes from a chain of AudioItemHelpers lookups, and a null at any step skips that item.
 * The worker returns success whether or not anything was cached.
 */
package com.zenrivel.mobile.workers

import android.content.Context
import android.net.Uri
import androidx.work.WorkerParameters
import app.dataprovider.AudioItemHelpers
import app.extras.DateUtils
import app.extras.toJsonObjectList
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.zenrivel.mobile.media.m.MediaCacheHolder
import com.zenrivel.mobile.util.AppLog
import java.util.Calendar

/**
 * Pre-caches today's audio into MediaCacheHolder's cache so it plays offline. Skipped without a session or when
 * today has no day entry.
 */
class OfflineMediaContentWorker(private val context: Context, workerParams: WorkerParameters): PIWorker(context, workerParams) {

    companion object {
        val TAG = OfflineMediaContentWorker::class.java.simpleName
    }

    override fun doWorkSync(): Result {
        if (settings.hasSession()) {
            val dayCal = Calendar.getInstance()
            val day = repository.getDay(DateUtils.formatCalendarDay(dayCal))
            if (day != null) {
                val simpleCache = MediaCacheHolder.getCache(context)
                // Reads go through the cache, and misses fall back to a default upstream source
                // created with the user agent "android".
                val dataSourceFactory = com.google.android.exoplayer2.upstream.cache.CacheDataSource(
                    simpleCache,
                    DefaultDataSourceFactory(
                        context,
                        "android"
                    ).createDataSource()
                )
                // Failures are logged per URL and swallowed, so one bad URL does not stop the rest
                // from being cached.
                val cacheMedia: (url: String) ->  Unit = { url: String ->
                    try {
                        AppLog.debug(TAG, "caching $url")
                        // The nulls pass no buffer and no progress listener, and cache() blocks
                        // until the resource is written.
                        com.google.android.exoplayer2.upstream.cache.CacheWriter(
                            dataSourceFactory,
                            DataSpec(Uri.parse(url)),
                            null,
                            null
                        ).cache()
                    } catch (e: Throwable) {
                        AppLog.error(TAG, "unable to cache $url", e)
                    }
                }
                AudioItemHelpers.getMainItem(day)?.let {
                    AudioItemHelpers.getAudio(it)?.let {
                        AudioItemHelpers.getUrl(it)?.let { url ->
                            cacheMedia(url)
                        }
                    }
                }

                val arr = AudioItemHelpers.getChallenges(day)
                // Null challenge entries are skipped, and each remaining challenge is followed to
                // its URL the same way as the main item.
                arr?.let { it.toJsonObjectList() }?.forEach {
                    it?.let {
                        AudioItemHelpers.getAudio(it)?.let {
                            AudioItemHelpers.getUrl(it)?.let { url ->
                                cacheMedia(url)
                            }
                        }
                    }
                }
            }
        }
        return Result.success()
    }
}
