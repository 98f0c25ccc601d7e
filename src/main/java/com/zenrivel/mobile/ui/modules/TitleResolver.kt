/*
 * Maps a module element type string to its title string resource, giving 0 for null or unknown
 * types.
 */
package com.zenrivel.mobile.ui.modules

import com.zenrivel.xmobile.R

internal object TitleResolver : (String?) -> Int {
    override fun invoke(value: String?): Int = when (value) {
        "empathize" -> R.string.empathize
        "activate" -> R.string.activate
        "explore" -> R.string.explore
        "innovate" -> R.string.innovate
        "navigate" -> R.string.navigate
        else -> 0
    }
}
