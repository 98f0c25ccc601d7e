/*
 * Builds the assessment fragment and stores its has-next and has-action flags as booleans in the
 * arguments bundle.
 */
package com.zenrivel.mobile.ui.saboteur

import android.os.Bundle

object SaboteursAssessmentFragmentFactory {

    fun newInstance(hasNext: Boolean, hasAction: Boolean): SaboteursAssessmentFragment =
        SaboteursAssessmentFragment().apply {
            arguments = Bundle().apply {
                putBoolean("extra_has_action", hasAction)
                putBoolean("extra_has_next", hasNext)
            }
        }
}
