/*
 * Creates a new ResetPasswordFragment on each call, for the send-code step.
 */
package com.zenrivel.mobile.ui.registration

import androidx.fragment.app.Fragment

internal object SendCodeFragmentProvider : () -> Fragment {

    override fun invoke(): Fragment {
        return ResetPasswordFragment()
    }
}
