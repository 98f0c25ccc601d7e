/*
 * Shows the email step of registration and hands the typed address to the shared view model's
 * `checkEmail`. The view model pushes each `RegistrationState` into `onStateChanged`, which writes
 * the email back into the input and shows a spinner while the step is `CHECKING_EMAIL`. A text
 * watcher keeps the submit button enabled only while the input matches the platform email pattern.
 * The button starts disabled, so nothing is sent until that check passes.
 */
package com.zenrivel.mobile.ui.registration

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.zenrivel.mobile.ui.showPrivacyPolicy
import com.zenrivel.mobile.ui.showTermsAndConditions
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.viewmodels.AuthStep
import com.zenrivel.mobile.ui.viewmodels.RegistrationState
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R

class RegistrationEmailFragment : RegistrationStepFragment() {

    private val submitButton by UIFragment.ViewHolder<LoadingActionButton>(R.id.submit)
    private val descriptionView by UIFragment.ViewHolder<TextView>(R.id.description)
    private val emailView by UIFragment.ViewHolder<TextInputEditText>(R.id.email_input)
    private val agreementView by UIFragment.ViewHolder<TextView>(R.id.agreement)

    override fun onStateChanged(state: RegistrationState) {
        // Setting the text fires the watcher added in `onViewCreated`, so the button's enabled
        // flag is re-derived from the restored email.
        emailView?.setText(state.email)
        when(state.step) {
            AuthStep.CHECKING_EMAIL -> submitButton?.setLoading(true)
            else -> submitButton?.setLoading(false)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        submitButton?.isEnabled = false
        // Sends the field's current text, not the state's email, so any edits after the last state
        // update are included.
        submitButton?.setOnClickListener { viewModel.checkEmail(emailView?.text.toString()) }
        // Flag 0 is the legacy HTML mode, so the string resource may carry simple markup such as
        // bold or line breaks.
        descriptionView?.text = androidx.core.text.HtmlCompat.fromHtml(view.context.getString(R.string.registration_welcome_description), 0)
        val context = getContext()
        if (context != null) agreementView?.setLinkTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        // Without this movement method the `ClickableSpan`s below would draw as links but never
        // receive taps.
        agreementView?.movementMethod = LinkMovementMethod.getInstance()
        agreementView?.text = SpannableStringBuilder().apply {
            append("By using the app, you agree to Sample Company's ")
            // This `append` overload applies the span only to the text it appends, leaving the
            // surrounding plain text unclickable.
            append("Terms & Conditions", object : ClickableSpan() {
                override fun onClick(widget: View) {
                    getContext()?.showTermsAndConditions()
                }
            }, SPAN_EXCLUSIVE_EXCLUSIVE)
            append(" and ")
            append("Privacy Policy", object : ClickableSpan() {
                override fun onClick(widget: View) {
                    getContext()?.showPrivacyPolicy()
                }
            }, SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        emailView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                submitButton?.isEnabled = text?.let { Patterns.EMAIL_ADDRESS.matcher(it).matches() } == true
            }
            override fun afterTextChanged(editable: Editable?) = Unit
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_registration, container, false)
}
