package com.zenrivel.mobile.media.m

import android.content.Context
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import java.io.File

object MediaCacheHolder {
    private var cache: Cache? = null

    fun getCache(context: Context): Cache {
        // The class lock makes concurrent first calls build a single instance.
        synchronized(MediaCacheHolder::class.java) {
            if (cache == null) {
                // If the directory neither exists nor can be created, cache stays null, this call
                // throws and the next call tries again.
                cache = File(context.cacheDir, "media")
                    .takeIf { it.exists() || it.mkdirs() }
                    ?.let { dir ->
                        SimpleCache(
                            dir,
                            NoOpCacheEvictor(),
                            ExoDatabaseProvider(context)
                        )
                    }
            }
        }
        return cache!!
    }
}
