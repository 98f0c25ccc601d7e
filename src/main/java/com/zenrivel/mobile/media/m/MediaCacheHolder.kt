package com.zenrivel.mobile.media.m

import android.content.Context
import com.google.android.exoplayer2.upstream.h0.b
import com.google.android.exoplayer2.upstream.h0.s
import com.google.android.exoplayer2.upstream.h0.t
import f.b.a.b.h1.c
import java.io.File

object MediaCacheHolder {
    private var cache: b? = null

    fun getCache(context: Context): b? {
        // The class lock makes concurrent first calls build a single instance.
        synchronized(MediaCacheHolder::class.java) {
            if (cache == null) {
                // If the directory neither exists nor can be created, cache stays null and the
                // next call tries again.
                cache = File(context.cacheDir, "media")
                    .takeIf { it.exists() || it.mkdirs() }
                    ?.let { dir ->
                        t(
                            dir,
                            s(),
                            c(context)
                        )
                    }
            }
        }
        return cache
    }
}
