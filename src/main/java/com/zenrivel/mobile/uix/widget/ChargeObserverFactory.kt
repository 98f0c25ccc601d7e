package com.zenrivel.mobile.uix.widget

internal class ChargeObserverFactory(private val statusView: PQXStatusView) : Function0<PQXStatusView.ChargeObserver> {
    override fun invoke(): PQXStatusView.ChargeObserver {
        // Returns a new observer on every call; the status view is not used.
        return com.zenrivel.mobile.uix.widget.ChargeObserver()
    }

}
