/*
 * Finds the sage_points_container layout in the congratulations view and gives it a new
 * LayoutTransition on each call, so appearing children fade in from half opacity while the
 * growAnimatorOf animators run, then the shrinkAnimatorOf ones.
 */
package com.zenrivel.mobile.uix.widget

import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.view.View
import android.widget.LinearLayout
import com.zenrivel.xmobile.R

internal class SagePointsContainerLookup(private val congratulationsView:PQCongratulationsView) : Function0<LinearLayout> {
    override fun invoke(): LinearLayout {
        val pqCongratsRepsContainer: LinearLayout = congratulationsView.findViewById(R.id.sage_points_container)
        val layoutTransition = LayoutTransition()

        val changeAppearance = with(AnimatorSet()) {
            // The null target is filled in by the transition with each appearing child.
            val alpha = ObjectAnimator.ofFloat(null, View.ALPHA, 0.5f, 1f).apply {
                duration = 250
            }
            playTogether(
                alpha,
                PQCongratulationsView.growAnimatorOf(congratulationsView, View.SCALE_X),
                PQCongratulationsView.growAnimatorOf(congratulationsView, View.SCALE_Y)
            )
            // after(alpha) starts both shrink animators when the 250 ms fade ends.
            play(PQCongratulationsView.shrinkAnimatorOf(congratulationsView, View.SCALE_X)).after(alpha)
            play(PQCongratulationsView.shrinkAnimatorOf(congratulationsView, View.SCALE_Y)).after(alpha)
            this
        }

        with(layoutTransition) {
            setAnimator(LayoutTransition.APPEARING, changeAppearance)
            // Siblings are not animated when a child appears or the layout changes.
            disableTransitionType(LayoutTransition.CHANGE_APPEARING)
            disableTransitionType(LayoutTransition.CHANGING)
            setStartDelay(LayoutTransition.APPEARING, 0)
        }
        pqCongratsRepsContainer.layoutTransition = layoutTransition
        return pqCongratsRepsContainer
    }
}
