/*
 * Each invocation searches the congratulations view for the text view with id
 * congrats_pq_reps_value and returns it.
 */
package com.zenrivel.mobile.uix.widget

import androidx.appcompat.widget.AppCompatTextView
import com.zenrivel.xmobile.R

internal class CongratsRepsValueLookup(private val congratulationsView:PQCongratulationsView) : Function0<AppCompatTextView> {
    override fun invoke(): AppCompatTextView {
        return congratulationsView.findViewById(R.id.congrats_pq_reps_value)
    }
}
