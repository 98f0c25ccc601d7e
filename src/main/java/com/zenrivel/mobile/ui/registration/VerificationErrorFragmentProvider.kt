/*
 * Creates a new VerificationErrorFragment on each call, shown when verification fails.
 */
package com.zenrivel.mobile.ui.registration

import androidx.fragment.app.Fragment

internal object VerificationErrorFragmentProvider : () -> Fragment {

    override fun invoke(): Fragment {
        return VerificationErrorFragment()
    }
}
