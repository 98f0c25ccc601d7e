/*
 * Collects an email address and passes it to the shared LoginViewModel's signIn, either from the
 * find-assessment button or from the keyboard's search action. The button stays disabled until the
 * field's text matches Android's email pattern, and that check runs again on every edit. The
 * keyboard path applies the same check itself, then hides the soft keyboard and clears focus.
 * While the view model's state is ShareDataOnSettings, the button shows its loading indicator.
 */
package com.zenrivel.mobile.uix.saboteur

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.google.android.material.textfield.TextInputEditText
import com.zenrivel.mobile.viewmodels.ShareDataOnSettings
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R

class AssessmentEmailFragment : BaseSaboteurFragment() {

    private val findAssessmentButton by UIFragment.ViewHolder<LoadingActionButton>(R.id.find_assessment)
    private val emailView by UIFragment.ViewHolder<TextInputEditText>(R.id.email_input)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_assessment_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Enabled later only by onTextChanged, once the text matches the email pattern.
        findAssessmentButton?.isEnabled = false
        findAssessmentButton?.setOnClickListener {
            // No pattern check here; the button's enabled state already limits clicks to matching
            // text.
            viewModel.signIn(emailView?.text.toString())
        }
        // Bound to viewLifecycleOwner so the observer goes away with the view; any state other
        // than ShareDataOnSettings turns loading off.
        viewModel.state.observe(viewLifecycleOwner) {
            findAssessmentButton?.setLoading(it is ShareDataOnSettings)
        }
        emailView?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    findAssessmentButton?.isEnabled =
                        s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches()
                }

            })
            // Returning true consumes the search action; returning false leaves other actions, or
            // an invalid address, to default handling.
            setOnEditorActionListener { _, actionId, _ ->
                val email = this.text?.toString() ?: ""
                val isActionSearch =  actionId == EditorInfo.IME_ACTION_SEARCH
                if (isActionSearch && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    viewModel.signIn(email)
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.let {
                        it.hideSoftInputFromWindow(this.windowToken, 0)
                    }
                    this.clearFocus()
                    true
                } else {
                    false
                }
            }
        }
    }
}
