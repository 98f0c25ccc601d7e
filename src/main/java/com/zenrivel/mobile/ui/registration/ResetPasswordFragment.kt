/*
 * Shows the password-reset step, where the user asks for a verification code sent to the email
 * already held in `RegistrationState`. Each state update refills the email field, toggles the
 * button spinner while the step is `SENDING_CODE`, and binds the button to `sendVerificationCode`.
 */
package com.zenrivel.mobile.ui.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textfield.TextInputEditText
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.viewmodels.AuthStep
import com.zenrivel.mobile.ui.viewmodels.RegistrationState
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R

class ResetPasswordFragment : RegistrationStepFragment() {

    private val emailView by UIFragment.ViewHolder<TextInputEditText>(R.id.email_input)
    private val submitView by UIFragment.ViewHolder<LoadingActionButton>(R.id.submit)

    override fun onStateChanged(state: RegistrationState) {
        when(state.step) {
            AuthStep.SENDING_CODE -> submitView?.setLoading(true)
            else -> submitView?.setLoading(false)
        }
        // Display only, because the request below reads the email from the view model's state
        // rather than from this field.
        emailView?.setText(state.email)
        // Re-attached on every state update. This replaces the previous listener, so only one is
        // ever registered.
        submitView?.setOnClickListener { viewModel.sendVerificationCode() }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Relabels the shared submit button for this step.
        submitView?.setText(R.string.registration_send_code)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_reset_password, container, false)
}
