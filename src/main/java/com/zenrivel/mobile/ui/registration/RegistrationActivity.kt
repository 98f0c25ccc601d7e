/*
 * Hosts the sign-in and registration flow in one fragment container, switching screens to match
 * the AuthStep of the SignInViewModel state. On each state emission it picks a fragment, sets the
 * loading indicator and shows an error dialog when the state carries an error. Reaching COMPLETE
 * opens WelcomeActivity and finishes this activity. A password reset code can arrive as an extra,
 * either at first creation or through onNewIntent, and is passed to the view model.
 */
package com.zenrivel.mobile.ui.registration

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zenrivel.mobile.ui.binding.showDialogIfNotShown
import com.zenrivel.mobile.ui.dialogs.ErrorDialogFragment
import com.zenrivel.mobile.ui.dialogs.setLoading
import com.zenrivel.mobile.ui.viewmodels.AuthError
import com.zenrivel.mobile.ui.viewmodels.AuthStep
import com.zenrivel.mobile.ui.viewmodels.SignInViewModel
import com.zenrivel.mobile.ui.welcome.WelcomeActivity
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

class RegistrationActivity : AppCompatActivity() {

    /**
     * The view model is resolved through Koin with no qualifier or parameters. Step fragments
     * obtain it with getSharedViewModel, so they observe the same state.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(SignInViewModel::class, null, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        viewModel.stateLiveData.observe(this) { state ->
            val step = state.step
            // Each busy step (CHECKING_EMAIL, SIGNING_UP and so on) maps to the same tag as its
            // idle step, so the screen already shown stays in place while work runs. Steps not
            // listed keep the current fragment.
            when (step) {
                AuthStep.INIT, AuthStep.CHECKING_EMAIL -> showFragmentForTag(
                    TAG_REGISTRATION_FRAGMENT,
                    EmailEntryFragmentProvider
                )
                AuthStep.VERIFICATION_ERROR -> showFragmentForTag(
                    TAG_VERIFICATION_ERROR_FRAGMENT,
                    VerificationErrorFragmentProvider
                )
                AuthStep.SIGN_UP, AuthStep.SIGNING_UP -> showFragmentForTag(
                    TAG_SIGN_UP_FRAGMENT,
                    SignUpFragmentProvider
                )
                AuthStep.SIGN_IN, AuthStep.SIGNING_IN -> showFragmentForTag(
                    TAG_SIGN_IN_FRAGMENT,
                    SignInFragmentProvider
                )
                AuthStep.SEND_CODE, AuthStep.SENDING_CODE -> showFragmentForTag(
                    TAG_SEND_CODE_FRAGMENT,
                    SendCodeFragmentProvider
                )
                AuthStep.SET_NEW_PASSWORD, AuthStep.SETTING_NEW_PASSWORD -> showFragmentForTag(
                    TAG_SET_NEW_PASSWORD_FRAGMENT,
                    SetNewPasswordFragmentProvider
                )
                // finish removes this activity so that back navigation from WelcomeActivity does
                // not return to the flow.
                AuthStep.COMPLETE -> {
                    startActivity(Intent(this@RegistrationActivity, WelcomeActivity::class.java))
                    finish()
                }
                else -> {}
            }

            // The indicator shows only when isLoading is set during SIGN_IN or SIGN_UP; for
            // example, isLoading true at step SIGNING_IN gives false.
            supportFragmentManager.setLoading(state.isLoading && (step == AuthStep.SIGN_IN || step == AuthStep.SIGN_UP))

            // This runs on every emission that still carries an error, so the tag checks below
            // keep dialogs from stacking.
            state.error?.let { error ->
                when (error.type) {
                    // Both kinds of error dialog share one tag, so at most one of them is found or
                    // shown at a time.
                    AuthError.VERSION_NOT_SUPPORTED -> {
                        supportFragmentManager.showDialogIfNotShown(
                            ErrorDialogFragment(),
                            TAG_REGISTRATION_ERROR_FRAGMENT
                        )
                    }
                    else -> {
                        val fragment = when {
                            supportFragmentManager.findFragmentByTag(TAG_REGISTRATION_ERROR_FRAGMENT) == null ->
                                RegistrationErrorDialogFragment()
                            else -> null
                        }

                        fragment?.show(supportFragmentManager, TAG_REGISTRATION_ERROR_FRAGMENT)
                    }
                }
            }
        }

        val resetCode = intent.getStringExtra(EXTRA_CODE)
        // The code is sent only on first creation; after recreation the view model already holds
        // the flow, and resending would restart it.
        if (savedInstanceState == null && resetCode != null) {
            viewModel.setNewPassword(resetCode)
        }
    }

    /**
     * With SINGLE_TOP from startRegistration, a running instance receives later reset links here,
     * and each one is forwarded.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val resetCode = intent?.getStringExtra(EXTRA_CODE)
        if (resetCode != null) {
            viewModel.setNewPassword(resetCode)
        }
    }

    /**
     * Replaces the container's content only when no fragment with this tag exists, so repeated
     * emissions for one step neither rebuild the screen nor call provider again.
     */
    private fun showFragmentForTag(tag: String, provider: () -> Fragment) {
        with(supportFragmentManager) {
            if (findFragmentByTag(tag) == null) {
                beginTransaction().apply {
                    replace(R.id.fragment_container, provider(), tag)
                    setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    commit()
                }
            }
        }
    }

    /**
     * These tags identify each step's fragment in the fragment manager;
     * TAG_REGISTRATION_ERROR_FRAGMENT is shared by both error dialogs.
     */
    companion object {
        private const val TAG_REGISTRATION_FRAGMENT = "registration_tag"
        private const val TAG_REGISTRATION_ERROR_FRAGMENT = "registration_error_tag"
        private const val TAG_VERIFICATION_ERROR_FRAGMENT = "verification_error_tag"
        private const val TAG_SIGN_UP_FRAGMENT = "sign_up_tag"
        private const val TAG_SIGN_IN_FRAGMENT = "sign_in_tag"
        private const val TAG_SEND_CODE_FRAGMENT = "send_code_tag"
        private const val TAG_SET_NEW_PASSWORD_FRAGMENT = "set_new_password"
    }

}
