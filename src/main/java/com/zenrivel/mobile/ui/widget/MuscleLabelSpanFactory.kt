/*
 * Turns a drawable resource id into a short three-character label in which a centered image
 * replaces the middle character.
 */
package com.zenrivel.mobile.ui.widget

import android.text.SpannableString
import android.text.Spanned
import androidx.annotation.DrawableRes

internal class MuscleLabelSpanFactory internal constructor(
    private val graphView: PQMuscleGraphView
) : Function1<Int, SpannableString> {
    fun createSpannedLabel(@DrawableRes imageRes: Int): SpannableString =
        SpannableString(" \r ").apply {
            // The range 1..2 covers only the middle character, so the two spaces pad the image on
            // either side.
            this@apply.setSpan(CenteredImageSpan(graphView.context, imageRes), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

    override operator fun invoke(p1: Int): SpannableString = createSpannedLabel(imageRes = p1)
}
