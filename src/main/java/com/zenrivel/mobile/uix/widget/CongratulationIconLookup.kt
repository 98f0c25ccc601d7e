/*
 * Returns the image view with id congratulation_icon, found by searching the congratulations view
 * on every invocation.
 */
package com.zenrivel.mobile.uix.widget

import androidx.appcompat.widget.AppCompatImageView
import com.zenrivel.xmobile.R

internal class CongratulationIconLookup(private val congratulationsView:PQCongratulationsView) : Function0<AppCompatImageView> {
    override fun invoke(): AppCompatImageView {
        return congratulationsView.findViewById(R.id.congratulation_icon)
    }
}
