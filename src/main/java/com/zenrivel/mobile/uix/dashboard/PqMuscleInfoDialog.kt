/*
 * Supplies fixed content for a ProgressInfoSheet by overriding its four bind methods: a circular
 * bar at 0.75, the value "300" in bold, and a title and description taken from string resources.
 */
package com.zenrivel.mobile.uix.dashboard

import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zenrivel.mobile.uix.widget.PQXCircularProgressBar
import com.zenrivel.xmobile.R
import java.util.Locale

class PqMuscleInfoDialog : ProgressInfoSheet() {


    override fun bindProgress(progressView: PQXCircularProgressBar) {

        // The bar fraction (0.75) and the displayed number (300) are separate constants and are
        // not derived from each other.
        progressView.setFirstProgress(0.75f)
        // The colour is only applied when context is non-null, and otherwise the call is skipped.
        context?.let {
            progressView.setFirstProgressColor(ContextCompat.getColor(it, R.color.progress_color))
        }
    }

    override fun bindValue(valueView: AppCompatTextView) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        valueView.text = "${String.format(Locale.US, "%d", 300)}"

        valueView.typeface = Typeface.DEFAULT_BOLD
    }

    override fun bindTitle(titleView: AppCompatTextView) {
        titleView.text = getString(R.string.pq_muscle_meter_title)
    }

    override fun bindDescription(descriptionView: AppCompatTextView) {
        descriptionView.text = getString(R.string.pq_muscle_info_description)
    }

}
