/*
 * Hosts the find-my-assessment flow by turning each LoginViewModel state into a screen. Question,
 * email and not-found states swap the matching fragment into fragment_container. The state's
 * isActive flag picks the slide direction. ActiveSelection opens the assessment result screen, and
 * ErrorState shows an error dialog. The fragments fetch this same activity-scoped view model as a
 * shared one, so their calls such as signIn come back here as new states. Returning from the
 * result screen or the website closes the activity with RESULT_OK.
 */
package com.zenrivel.mobile.uix.saboteur

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zenrivel.mobile.viewmodels.ActiveSelection
import com.zenrivel.mobile.viewmodels.ErrorState
import com.zenrivel.mobile.viewmodels.InactiveSelection
import com.zenrivel.mobile.viewmodels.LoginViewModel
import com.zenrivel.mobile.viewmodels.ShareDataOffSettings
import com.zenrivel.mobile.viewmodels.ShareDataOnSettings
import com.zenrivel.mobile.viewmodels.SimplePlayback
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.dialogs.showErrorDialog
import com.zenrivel.mobile.ui.saboteur.showSaboteursAssessmentResultForResult
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FindMyAssessmentXActivity : BaseActivity() {

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<LoginViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_my_assessment)
        // InactiveSelection and ShareDataOnSettings both map to EMAIL_TAG. Because replaceFragment
        // skips a tag that is already present, switching between them keeps the existing email
        // fragment and its typed text, and only its loading state changes.
        viewModel.state.observe(this) {
            when (it) {
                is ShareDataOffSettings -> showFragmentWithSlide(
                    supportFragmentManager,
                    AssessmentQuestionFragment(),
                    QUESTION_TAG,
                    it.isActive
                )
                is InactiveSelection -> showFragmentWithSlide(
                    supportFragmentManager,
                    AssessmentEmailFragment(),
                    EMAIL_TAG,
                    it.isActive
                )
                is ShareDataOnSettings -> showFragmentWithSlide(
                    supportFragmentManager,
                    AssessmentEmailFragment(),
                    EMAIL_TAG,
                    it.isActive
                )
                is SimplePlayback -> showFragmentWithSlide(
                    supportFragmentManager,
                    AssessmentNotFoundFragment(),
                    NOT_FOUND_TAG,
                    it.isActive
                )
                is ActiveSelection -> showSaboteursAssessmentResultForResult(true, true, 10)
                is ErrorState -> supportFragmentManager.showErrorDialog(this, ERROR_TAG, it.error)
            }
        }
        toolbar?.setNavigationOnClickListener { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10: assessment result screen, 11: assessment website
        if (requestCode == 10 || requestCode == 11) {
            // Any result code from either request counts as done; the flow reports success and
            // closes.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun replaceFragment(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        tag: String,
        enterAnim: Int,
        exitAnim: Int
    ) {
        // The transaction is built first and committed only if something was added to it.
        fragmentManager
            .beginTransaction()
            .apply {
                // If a fragment with this tag is already shown, nothing is queued, the transaction
                // stays empty, and the commit is skipped.
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    // Animations apply only when a fragment already fills the container, so the
                    // first screen appears without a slide.
                    if (fragmentManager.findFragmentById(R.id.fragment_container) != null) {
                        setCustomAnimations(enterAnim, exitAnim)
                    }
                    // Replaces without adding to the back stack.
                    replace(R.id.fragment_container, fragment, tag)
                }
            }
            .takeIf { !it.isEmpty }
            ?.commit()
    }

    private fun showFragmentWithSlide(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        tag: String,
        addToStack: Boolean
    ) {
        // addToStack only chooses the direction: true slides the new screen in from the right, and
        // false slides it in from the left.
        if (addToStack) {
            replaceFragment(
                fragmentManager,
                fragment,
                tag,
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
        } else {
            replaceFragment(
                fragmentManager,
                fragment,
                tag,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }
    }

}

/**
 * These tags identify the hosted fragments for the duplicate check in replaceFragment; ERROR_TAG
 * names the error dialog.
 */
const val EMAIL_TAG = "email_tag"
const val QUESTION_TAG = "question_tag"
const val NOT_FOUND_TAG = "not_found_tag"
const val ERROR_TAG = "error_tag"
