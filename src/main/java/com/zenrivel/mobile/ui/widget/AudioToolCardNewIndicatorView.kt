/*
 * Each call looks up the card's new_indicator child by id, returning null when it is absent.
 */
package com.zenrivel.mobile.ui.widget

import android.view.View
import com.zenrivel.xmobile.R

internal class AudioToolCardNewIndicatorView internal constructor(
    private val card: AudioToolCard
) : Function0<View?> {
    override operator fun invoke(): View? = card.findViewById(R.id.new_indicator)
}
