/*
 * Builds a SaboteursPreviewFragment whose argument bundle sets both the has-action and has-next
 * flags to true.
 */
package com.zenrivel.mobile.ui.saboteur

import android.os.Bundle

object AssessmentOverviewFragmentFactory {

fun newInstance(): SaboteursPreviewFragment =
    SaboteursPreviewFragment().apply {
        arguments = Bundle().apply {
            putBoolean("extra_has_action", true)
            putBoolean("extra_has_next", true)
        }
    }
}
