/*
 * Returns the view with id congratulation_container, looked up inside the congratulations view on
 * every call.
 */
package com.zenrivel.mobile.uix.widget

import android.view.View
import com.zenrivel.xmobile.R

internal class CongratulationContainerLookup(private val congratulationsView:PQCongratulationsView) : Function0<View> {
    override fun invoke(): View {
        return congratulationsView.findViewById(R.id.congratulation_container)
    }
}
