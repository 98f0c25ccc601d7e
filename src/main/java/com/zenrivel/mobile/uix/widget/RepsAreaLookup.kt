/*
 * Returns the view with id pq_reps_area, looked up in the status view per invocation.
 */
package com.zenrivel.mobile.uix.widget

import android.view.View
import com.zenrivel.xmobile.R

internal class RepsAreaLookup(private val statusView: PQXStatusView) : Function0<View> {
    override fun invoke(): View {
        return statusView.findViewById(R.id.pq_reps_area)
    }
}
