package com.zenrivel.mobile.uix.widget

internal class MuscleObserverFactory(private val statusView: PQXStatusView) : Function0<PQXStatusView.MuscleObserver> {
    override fun invoke(): PQXStatusView.MuscleObserver {
        // Returns a new observer on every call; the status view is not used.
        return com.zenrivel.mobile.uix.widget.MuscleObserver()
    }

}
