/*
 * Builds a SaboteurSelectionFragment whose arguments set "extra_has_action" to true and
 * "extra_has_next" to false.
 */
package com.zenrivel.mobile.ui.saboteur

import android.os.Bundle

object SaboteurSelectionFragmentFactory {

fun newInstance(): SaboteurSelectionFragment {
    return SaboteurSelectionFragment().apply {
        arguments = Bundle().apply {
            putBoolean("extra_has_action", true)
            putBoolean("extra_has_next", false)
        }
    }
}
}
