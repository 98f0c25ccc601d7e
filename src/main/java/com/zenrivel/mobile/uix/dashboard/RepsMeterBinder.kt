/*
 * Fills the progress sheet's four views with fixed reps data: "24 of 36" in the value text, a
 * title, a description, and a progress ring set to 0.666666, which is 24 / 36.
 */
package com.zenrivel.mobile.uix.dashboard

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import com.zenrivel.mobile.uix.widget.PQXCircularProgressBar
import com.zenrivel.xmobile.R

class RepsMeterBinder : ProgressInfoSheet() {
    override fun bindValue(valueView: AppCompatTextView) {
        // The format string is parsed as HTML with flag 0 (legacy mode), so any markup in the
        // string is rendered as styled text, not shown as tags.
        valueView.text = HtmlCompat.fromHtml(getString(R.string.pq_reps_status_format_string, 24, 36), 0)
    }

    override fun bindTitle(titleView: AppCompatTextView) {
        titleView.text = getString(R.string.pq_reps_meter_title)
    }

    override fun bindProgress(progressView: PQXCircularProgressBar) {
        progressView.setFirstProgress(0.666666f)
    }

    override fun bindDescription(descriptionView: AppCompatTextView) {
        descriptionView.text = getString(R.string.pq_reps_info_description)
    }

}
