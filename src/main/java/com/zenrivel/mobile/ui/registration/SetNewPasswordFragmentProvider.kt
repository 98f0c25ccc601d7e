/*
 * Creates a new SetNewPasswordFragment on each call, for choosing a new password.
 */
package com.zenrivel.mobile.ui.registration

import androidx.fragment.app.Fragment

internal object SetNewPasswordFragmentProvider : () -> Fragment {

    override fun invoke(): Fragment {
        return SetNewPasswordFragment()
    }
}
