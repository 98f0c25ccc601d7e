/*
 * Creates a new SignUpFragment on each call, for the sign-up step.
 */
package com.zenrivel.mobile.ui.registration

import androidx.fragment.app.Fragment

internal object SignUpFragmentProvider : () -> Fragment {

    override fun invoke(): Fragment {
        return SignUpFragment()
    }
}
