/*
 * Returns the KonfettiView with id konfetti, searched for inside the congratulations view on every
 * invocation.
 */
package com.zenrivel.mobile.uix.widget

import com.zenrivel.xmobile.R
import nl.dionsegijn.konfetti.KonfettiView

internal class KonfettiViewLookup(private val congratulationsView:PQCongratulationsView) : Function0<KonfettiView> {
    override fun invoke(): KonfettiView {
        return congratulationsView.findViewById(R.id.konfetti)
    }
}
