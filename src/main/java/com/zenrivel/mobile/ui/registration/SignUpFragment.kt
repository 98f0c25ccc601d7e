/*
 * Sign-up form with nickname, password and repeat-password fields. All three text watchers funnel
 * into updateSubmitState. That method enables submit only when every field is non-blank, and it
 * clears any password-mismatch error as soon as the user edits. On click the two passwords are
 * compared: a match calls signUp, a mismatch puts an error on the repeat field's layout.
 * onStateChanged rebuilds the description from state.email and ties the spinner to the SIGNING_UP
 * step.
 */
package com.zenrivel.mobile.ui.registration

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.google.android.material.textfield.TextInputLayout
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.viewmodels.AuthStep
import com.zenrivel.mobile.ui.viewmodels.RegistrationState
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R

class SignUpFragment : RegistrationStepFragment() {
    private val descriptionView: TextView? by UIFragment.ViewHolder<TextView>(R.id.description)
    private val submitButton: LoadingActionButton? by UIFragment.ViewHolder<LoadingActionButton>(R.id.submit)
    private val nicknameView: EditText? by UIFragment.ViewHolder<EditText>(R.id.nickname_input)
    private val passwordView: EditText? by UIFragment.ViewHolder<EditText>(R.id.password_input)
    /**
     * The layout carries the mismatch error text; repeatPasswordView below is the input inside it.
     */
    private val repeatPasswordLayout: TextInputLayout? by UIFragment.ViewHolder<TextInputLayout>(R.id.repeat_password_input_layout)
    private val repeatPasswordView: EditText? by UIFragment.ViewHolder<EditText>(R.id.repeat_password_input)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each watcher acts only in onTextChanged. It passes the event arguments along, but
        // updateSubmitState ignores them and rereads all three fields.
        repeatPasswordView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        nicknameView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        passwordView?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        submitButton?.setOnClickListener {
            val password = passwordView?.text?.toString()
            val repeatPassword = repeatPasswordView?.text?.toString()
            // This is an exact string comparison, so "secret" and "secret " differ and show the
            // mismatch error.
            if (password == repeatPassword) {
                // Without an attached activity the click is dropped before signUp, and no error is
                // shown.
                val authActivity = activity ?: return@setOnClickListener
                val nickname = nicknameView?.text?.toString()
                viewModel.signUp(authActivity, password, nickname)
            } else {
                // The error stays visible until the next edit to any of the three fields, because
                // updateSubmitState clears it.
                repeatPasswordLayout?.error = getString(R.string.registration_passwords_do_not_match)
            }
        }
        // Called once with default arguments so the button matches the fields' initial text. Empty
        // fields leave it disabled.
        updateSubmitState()
    }

    /**
     * The parameters only mirror the TextWatcher callback signature; none of them is read.
     */
    private fun updateSubmitState(s: CharSequence? = null, start: Int = 0, before: Int = 0, count: Int = 0) {
        repeatPasswordLayout?.error = null
        submitButton?.apply {
            // isNullOrBlank treats whitespace-only text as empty, so a nickname of "   " keeps
            // submit disabled.
            val hasNickname = !nicknameView?.text.isNullOrBlank()
            val hasPassword = !passwordView?.text.isNullOrBlank()
            val hasRepeatPassword = !repeatPasswordView?.text.isNullOrBlank()
            isEnabled = hasNickname && hasPassword && hasRepeatPassword
        }
    }

    override fun onStateChanged(state: RegistrationState) {
        descriptionView?.apply {
            // state.email is inserted into the format string and the result is parsed as HTML in
            // legacy mode. The description is rebuilt on every state change.
            text = HtmlCompat.fromHtml(getString(R.string.registration_sign_up_description_format_string, state.email), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        // The spinner is on only while the step is SIGNING_UP.
        submitButton?.setLoading(state.step == AuthStep.SIGNING_UP)
    }
}
