package com.zenrivel.mobile.uix.widget

internal class ChargeObserverFactory(private val statusView: PQXStatusView) : Function0<PQXStatusView.ChargeObserver> {
    override fun invoke(): PQXStatusView.ChargeObserver {
        // Returns a new observer of the status view on every call.
        return statusView.ChargeObserver()
    }

}
