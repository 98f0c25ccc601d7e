/*
 * Each call looks up the card's description TextView by id, returning null when it is absent.
 */
package com.zenrivel.mobile.ui.widget

import android.widget.TextView
import com.zenrivel.xmobile.R

internal class AudioToolCardDescriptionView internal constructor(
    private val card: AudioToolCard
) : Function0<TextView?> {
    override operator fun invoke(): TextView? = card.findViewById(R.id.description)
}
