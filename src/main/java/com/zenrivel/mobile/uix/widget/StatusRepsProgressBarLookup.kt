/*
 * Looks up the circular progress bar with id pq_reps inside the status view on each call.
 */
package com.zenrivel.mobile.uix.widget

import com.zenrivel.xmobile.R

internal class StatusRepsProgressBarLookup(private val statusView:PQXStatusView) : Function0<PQXCircularProgressBar> {
    override fun invoke(): PQXCircularProgressBar {
        return statusView.findViewById(R.id.pq_reps)
    }
}
