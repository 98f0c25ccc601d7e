/*
 * Lets the user enter an email, asks EmailCheckViewModel to check it, and reflects the resulting
 * state on a loading button. The button starts disabled and is enabled only while the text matches
 * the platform email pattern. A check starts either from a button tap or from the keyboard search
 * action. ERROR shows an error dialog; SUCCESS opens the assessment result screen through the
 * activity, with both the assessment and saboteur selection turned on.
 */
package com.zenrivel.mobile.ui.saboteur

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.google.android.material.textfield.TextInputEditText
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.dialogs.showErrorDialog
import com.zenrivel.mobile.ui.viewmodels.EmailCheckState
import com.zenrivel.mobile.ui.viewmodels.EmailCheckViewModel
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FindMyAssessmentFragment : UIFragment() {
    private val startNewAssessmentTextView: TextView? by ViewHolder(R.id.start_new_assessment)
    private val findAssessmentView: LoadingActionButton? by ViewHolder(R.id.find_assessment)
    private val emailView: TextInputEditText? by ViewHolder(R.id.email_input)
    /**
     * Scoped to the host activity, so FindMyAssessmentActivity observes the same state stream.
     */
    private val viewModel: EmailCheckViewModel by sharedViewModel(EmailCheckViewModel::class)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_find_my_assessment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startNewAssessmentTextView?.text = HtmlCompat.fromHtml(
            getString(R.string.start_new_assessment),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        // Without a link movement method the links in the HTML string would render but not respond
        // to taps.
        startNewAssessmentTextView?.movementMethod = LinkMovementMethod.getInstance()
        findAssessmentView?.setText(R.string.find_my_assessment)
        findAssessmentView?.setOnClickListener {
            viewModel.checkEmail(emailView?.text.toString())
        }
        // Disabled until the text watcher sees a valid address.
        findAssessmentView?.isEnabled = false
        findAssessmentView?.setLoading(false)
        // Bound to the view lifecycle so the observer is dropped when the view is destroyed, not
        // when the fragment is.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                // Each state besides CHECKING clears the spinner, so a finished check never leaves
                // the button loading.
                EmailCheckState.INIT -> findAssessmentView?.setLoading(false)
                EmailCheckState.CHECKING -> findAssessmentView?.setLoading(true)
                EmailCheckState.ERROR -> {
                    findAssessmentView?.setLoading(false)
                    // Shown in the child fragment manager under a fixed tag, tying the dialog to
                    // this fragment.
                    childFragmentManager.showErrorDialog(
                        "error_fragment_tag",
                        getString(R.string.results_not_found),
                        getString(R.string.please_try_again),
                        getString(R.string.enter_email_to_get_assessment),
                        getString(R.string.go_back)
                    )
                }
                EmailCheckState.SUCCESS -> {
                    findAssessmentView?.setLoading(false)
                    // Started from the activity, so its result returns to the activity's
                    // onActivityResult, which forwards it to the view model.
                    activity?.let {
                        it.showSaboteursAssessmentResultForResult(
                            showAssessment = true,
                            selectSaboteur = true,
                            requestCode = 10
                        )
                    }
                }
                else -> {
                    // Do nothing.
                }
            }
        }
        emailView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findAssessmentView?.isEnabled =
                    s != null && android.util.Patterns.EMAIL_ADDRESS.matcher(s)
                        .matches()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        emailView?.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            val email = emailView?.text?.toString() ?: ""
            // Other IME actions and invalid text fall through unhandled, keeping the default
            // editor behaviour.
            if (actionId == EditorInfo.IME_ACTION_SEARCH &&
                android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
            ) {
                viewModel.checkEmail(email)
                // Hides the keyboard and drops focus so the loading state and any dialog are not
                // covered.
                val imm: InputMethodManager? =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(emailView?.windowToken, 0)
                emailView?.clearFocus()
                // Returning true tells the editor the action was consumed.
                true
            } else {
                false
            }
        })
    }
}
