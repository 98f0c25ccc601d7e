/*
 * Maps a module element type string to its icon drawable, giving 0 for null or unrecognised types.
 */
package com.zenrivel.mobile.ui.modules

import com.zenrivel.xmobile.R

internal object IconResolver : (String?) -> Int {
    override fun invoke(value: String?): Int = when (value) {
        "empathize" -> R.drawable.ic_empathize
        "activate" -> R.drawable.ic_activate
        "explore" -> R.drawable.ic_explore
        "innovate" -> R.drawable.ic_innovate
        "navigate" -> R.drawable.ic_navigate
        else -> 0
    }
}
