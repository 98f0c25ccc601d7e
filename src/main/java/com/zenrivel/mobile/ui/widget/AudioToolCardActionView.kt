/*
 * Each call looks up the card's child with id action, returning null when it is absent.
 */
package com.zenrivel.mobile.ui.widget

import android.widget.ImageView
import com.zenrivel.xmobile.R

internal class AudioToolCardActionView internal constructor(
    private val card: AudioToolCard
) : Function0<ImageView?> {
    override operator fun invoke(): ImageView? = card.findViewById(R.id.action)
}
