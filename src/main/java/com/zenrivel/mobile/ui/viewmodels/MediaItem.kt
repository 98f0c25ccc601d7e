package com.zenrivel.mobile.ui.viewmodels

import java.io.File

/**
 * A picked file copied into the cache: title is its file name, subtitle its mime type and url the
 * uri it was picked from.
 */
data class MediaItem(val title: String?, val subtitle: String?, val url: String?, val file: File)
