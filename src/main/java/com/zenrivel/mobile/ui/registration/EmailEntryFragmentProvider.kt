/*
 * Creates a new RegistrationEmailFragment on each call, for the email-entry step.
 */
package com.zenrivel.mobile.ui.registration

import androidx.fragment.app.Fragment

internal object EmailEntryFragmentProvider : () -> Fragment {

    override fun invoke(): Fragment {
        return RegistrationEmailFragment()
    }
}
