package com.zenrivel.mobile.uix.widget

internal class MuscleObserverFactory(private val statusView: PQXStatusView) : Function0<PQXStatusView.MuscleObserver> {
    override fun invoke(): PQXStatusView.MuscleObserver {
        // Returns a new observer of the status view on every call.
        return statusView.MuscleObserver()
    }

}
