package com.zenrivel.mobile.util

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.annotation.DrawableRes
import com.zenrivel.mobile.ui.widget.CenteredImageSpan
import com.zenrivel.mobile.ui.widget.LazyImageSpan

fun SpannableStringBuilder.appendCenteredIcon(context: Context, @DrawableRes iconRes: Int) {
    // The icon span covers only the middle character; the spaces on each side pad it from
    // neighbouring text.
    SpannableString(" \r ").apply {
        setSpan(CenteredImageSpan(context, iconRes), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Inside apply, this is the SpannableString, so append targets the receiver builder via
        // the outer scope.
        append(this)
    }
}

fun SpannableStringBuilder.appendTopIcon(context: Context, @DrawableRes iconRes: Int) {
    SpannableString(" \r ").apply {
        setSpan(LazyImageSpan(context, iconRes), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        append(this)
    }
}
