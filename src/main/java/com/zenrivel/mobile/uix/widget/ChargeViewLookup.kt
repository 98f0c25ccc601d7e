/*
 * Returns the charge progress view with id pq_charge found inside the status view.
 */
package com.zenrivel.mobile.uix.widget

import com.zenrivel.xmobile.R

internal class ChargeViewLookup(private val statusView:PQXStatusView) : Function0<PQXChargeProgressView> {
    override fun invoke(): PQXChargeProgressView {
        return statusView.findViewById(R.id.pq_charge)
    }

}
