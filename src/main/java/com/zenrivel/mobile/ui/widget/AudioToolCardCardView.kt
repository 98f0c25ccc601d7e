/*
 * Each call looks up the card's child with id card, returning null when it is absent.
 */
package com.zenrivel.mobile.ui.widget

import android.view.View
import com.zenrivel.xmobile.R

internal class AudioToolCardCardView internal constructor(
    private val card: AudioToolCard
) : Function0<View?> {
    override operator fun invoke(): View? = card.findViewById(R.id.card)
}
