/*
 * Creates a new SignInFragment on each call, for the sign-in step.
 */
package com.zenrivel.mobile.ui.registration

import androidx.fragment.app.Fragment

internal object SignInFragmentProvider : () -> Fragment {

    override fun invoke(): Fragment {
        return SignInFragment()
    }
}
