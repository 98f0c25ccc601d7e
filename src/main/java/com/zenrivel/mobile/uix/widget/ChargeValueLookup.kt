/*
 * Returns the text view with id pq_charge_value, searched for in the status view on every
 * invocation.
 */
package com.zenrivel.mobile.uix.widget

import androidx.appcompat.widget.AppCompatTextView
import com.zenrivel.xmobile.R

internal class ChargeValueLookup(private val statusView: PQXStatusView) : Function0<AppCompatTextView> {
    override fun invoke(): AppCompatTextView {
        return statusView.findViewById(R.id.pq_charge_value)
    }
}
