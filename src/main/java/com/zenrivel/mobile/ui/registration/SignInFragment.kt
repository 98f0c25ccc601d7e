/*
 * Handles the sign-in screen. The email field is filled from state.email, and only the typed
 * password goes to the view model's signIn. Submit starts disabled and is enabled by a password
 * text watcher once at least five characters are present. Its spinner follows the SIGNING_IN step.
 * The reset-password view only moves the view model into its send-code state; this fragment does
 * no navigation itself.
 */
package com.zenrivel.mobile.ui.registration

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textfield.TextInputEditText
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.viewmodels.AuthStep
import com.zenrivel.mobile.ui.viewmodels.RegistrationState
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R

class SignInFragment : RegistrationStepFragment() {

    private val emailView: TextInputEditText? by UIFragment.ViewHolder<TextInputEditText>(R.id.email_input)
    private val passwordView: TextInputEditText? by UIFragment.ViewHolder<TextInputEditText>(R.id.password_input)
    private val forgotPasswordView: View? by UIFragment.ViewHolder<View>(R.id.reset_password)
    private val submitView: LoadingActionButton? by UIFragment.ViewHolder<LoadingActionButton>(R.id.submit)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_in, container, false)
    }

    override fun onStateChanged(state: RegistrationState) {
        submitView?.apply {
            when (state.step) {
                AuthStep.SIGNING_IN -> setLoading(true)
                else -> setLoading(false)
            }
        }

        // Every state update rewrites the email field from state.email, so text typed into it is
        // replaced on the next state change.
        emailView?.setText(state.email)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        submitView?.apply {
            // The button stays disabled until the password watcher below reports a long enough
            // entry.
            isEnabled = false
            setOnClickListener {
                // Both an attached activity and a password string are required; if either is null
                // the click does nothing. The email is not passed here.
                viewModel.signIn(activity ?: return@setOnClickListener, passwordView?.text?.toString()
                    ?: return@setOnClickListener)
            }
        }
        passwordView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only length is checked: "abcd" (4) keeps submit disabled, "abcde" (5) enables
                // it, and null text counts as 0.
                submitView?.apply { isEnabled = (s?.length ?: 0) >= 5 }
            }
        })

        forgotPasswordView?.apply {
            setOnClickListener {
                viewModel.setSendCodeState()
            }
        }
    }
}
