/*
 * Inflates a static verification-error layout and holds no view references or listeners.
 * onStateChanged is empty, so state updates never change what this screen shows.
 */
package com.zenrivel.mobile.ui.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrivel.mobile.ui.viewmodels.RegistrationState
import com.zenrivel.xmobile.R

class VerificationErrorFragment : RegistrationStepFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_verification_error, container, false)
    }

    override fun onStateChanged(state: RegistrationState) {
    }
}
