/*
 * Looks up the ProgressBar with id pq_charge_progress in the given charge progress view each time
 * it is invoked.
 */
package com.zenrivel.mobile.uix.widget

import android.widget.ProgressBar
import com.zenrivel.xmobile.R

internal class ChargeProgressBarLookup(private val chargeView:PQXChargeProgressView) : Function0<ProgressBar> {
    override fun invoke(): ProgressBar {
        return chargeView.findViewById(R.id.pq_charge_progress)
    }
}
