/*
 * Lets the user enter a reset code and a new password, then passes both to the view model's
 * resetPassword. onStateChanged maps the shared RegistrationState onto the form. The submit
 * button's spinner follows the step, and the code field is hidden whenever the state carries an
 * error. The click handler set up in onViewCreated reads both fields at the moment of the click,
 * not when they change.
 */
package com.zenrivel.mobile.ui.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.google.android.material.textfield.TextInputEditText
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.viewmodels.AuthStep
import com.zenrivel.mobile.ui.viewmodels.RegistrationState
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R

class SetNewPasswordFragment : RegistrationStepFragment() {

    private val codeView: TextInputEditText? by UIFragment.ViewHolder<TextInputEditText>(R.id.code_input)
    private val passwordView: TextInputEditText? by UIFragment.ViewHolder<TextInputEditText>(R.id.password_input)
    private val submitView: LoadingActionButton? by UIFragment.ViewHolder<LoadingActionButton>(R.id.submit)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_set_new_password, container, false)
    }

    override fun onStateChanged(state: RegistrationState) {
        submitView?.apply {
            when (state.step) {
                // The spinner shows only during SETTING_NEW_PASSWORD. Every other step clears it,
                // so the button becomes usable again once that step ends.
                AuthStep.SETTING_NEW_PASSWORD -> setLoading(true)
                else -> setLoading(false)
            }
        }
        // Visibility depends only on the error: any non-null state.error hides the code field, and
        // a null error shows it again.
        codeView?.isVisible = state.error == null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        submitView?.apply {
            setText(R.string.set_password)
            setOnClickListener {
                // An empty code is sent as null rather than "". If the password view or its text
                // is null, the click returns early and resetPassword is not called.
                viewModel.resetPassword(
                    context = it.context,
                    code = codeView?.text?.toString()?.takeIf { it.isNotEmpty() },
                    password = passwordView?.text?.toString() ?: return@setOnClickListener
                )
            }
        }
    }
}
