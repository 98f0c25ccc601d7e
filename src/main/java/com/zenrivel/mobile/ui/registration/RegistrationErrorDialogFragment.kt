/*
 * Shows a modal dialog describing the current registration error from the shared
 * `SignInViewModel`. The dialog is not itself a lifecycle owner, so it drives a private
 * `LifecycleRegistry` from its own callbacks and observes `stateLiveData` through it. Each
 * `AuthError` type maps to a fixed header and message pair. For `TOO_OFTEN`, the message includes
 * how long remains until retry is allowed. Dismissing the dialog in any way clears the view
 * model's state.
 */
package com.zenrivel.mobile.ui.registration

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.dataprovider.AudioItemHelpers
import app.data.provider.retryAt
import com.zenrivel.mobile.ui.viewmodels.AuthError
import com.zenrivel.mobile.ui.viewmodels.RegistrationState
import com.zenrivel.mobile.ui.viewmodels.SignInViewModel
import com.zenrivel.xmobile.R
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlin.lazy
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class RegistrationErrorDialogFragment : androidx.appcompat.app.AppCompatDialogFragment() {

    /**
     * `getSharedViewModel` returns the instance scoped to the host activity, so this dialog sees
     * the same state as the registration screens. Unsynchronized lazy init is used, matching
     * access from the main thread.
     */
    private val viewModel: SignInViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(SignInViewModel::class, null, null)
    }
    private val lifecycleObserver: DialogLifecycleObserver = DialogLifecycleObserver()
    /**
     * Set in `onCreateDialog`, and read by the observer when each state arrives.
     */
    private var headerView: TextView? = null
    private var messageView: TextView? = null

    // Remaining time until [time] in the largest fitting unit, rounded up;
    // null when it is not more than a second away or there is no context.
    private fun formatTimeLeft(time: Long): String? {
        // Worked example: a difference of 90 minutes (5,400,000 ms) is over an hour, so it gives
        // 5,400,000 / 3,600,000 + 1 = 2 hours. A difference of exactly one hour fails the strict
        // `>` check and becomes 61 minutes.
        val difference = time - System.currentTimeMillis()
        if (difference <= 0)
            return null
        val resources = context?.resources ?: return null
        val value = when {
            difference > TimeUnit.DAYS.toMillis(1) -> {
                val days = difference / TimeUnit.DAYS.toMillis(1) + 1
                resources.getQuantityString(R.plurals.days, days.toInt(), days)
            }
            difference > TimeUnit.HOURS.toMillis(1) -> {
                val hours = difference / TimeUnit.HOURS.toMillis(1) + 1
                resources.getQuantityString(R.plurals.hours, hours.toInt(), hours)
            }
            difference > TimeUnit.MINUTES.toMillis(1) -> {
                val minutes = difference / TimeUnit.MINUTES.toMillis(1) + 1
                resources.getQuantityString(R.plurals.minutes, minutes.toInt(), minutes)
            }
            difference > TimeUnit.SECONDS.toMillis(1) -> {
                val seconds = difference / TimeUnit.SECONDS.toMillis(1) + 1
                resources.getQuantityString(R.plurals.seconds, seconds.toInt(), seconds)
            }
            else -> {
                null
            }
        }
        return value
    }

    override fun onPause() {
        super.onPause()
        lifecycleObserver.handlePause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleObserver.handleResume()
    }

    override fun onStart() {
        super.onStart()
        lifecycleObserver.handleStart()
    }

    override fun onStop() {
        super.onStop()
        lifecycleObserver.handleStop()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // `onCreateDialog` runs only while attached, so a missing context here fails fast rather
        // than building a broken dialog.
        val context = context ?: throw RuntimeException("Null context")
        val builder = AlertDialog.Builder(context)
        val container = LayoutInflater.from(context)
            .inflate(R.layout.fragment_registration_error, null, false)
        container.findViewById<View>(R.id.close)?.setOnClickListener { dismiss() }
        container.findViewById<View>(R.id.submit)?.setOnClickListener { dismiss() }
        headerView = container.findViewById(R.id.header)
        messageView = container.findViewById(R.id.message)
        // Moves the registry to CREATED before observing. LiveData delivers values only once
        // `onStart` lifts it to STARTED, and stops delivering after `onStop`.
        lifecycleObserver.handleCreate()
        viewModel.stateLiveData.observe(lifecycleObserver, androidx.lifecycle.Observer<RegistrationState> { state ->
            when (state.error?.type) {
                AuthError.NO_INTERNET_CONNECTION -> {
                    headerView?.setText(R.string.no_internet_connection)
                    messageView?.setText(R.string.check_internet_settings)
                }
                AuthError.INVALID_CREDENTIALS -> {
                    headerView?.setText(R.string.please_try_again)
                    messageView?.setText(R.string.registration_invalid_credentials)
                }
                AuthError.SOMETHING_WENT_WRONG -> {
                    headerView?.setText(R.string.please_try_again_later)
                    messageView?.setText(R.string.something_went_wrong)
                }
                AuthError.INVALID_NICKNAME -> {
                    headerView?.setText(R.string.registration_invalid_nickname)
                    messageView?.setText(R.string.registration_nickname_should_contain)
                }
                AuthError.INVALID_PASSWORD -> {
                    headerView?.setText(R.string.registration_invalid_password)
                    messageView?.setText(R.string.registration_password_should_be)
                }
                AuthError.NOT_IN_THE_TEAM_LIST -> {
                    headerView?.setText(R.string.please_try_again)
                    messageView?.setText(R.string.registration_not_match_record)
                }
                AuthError.ALREADY_SIGNED_UP -> {
                    headerView?.setText(R.string.registration_already_signed_up)
                    messageView?.setText(R.string.registration_already_registered)
                }
                AuthError.NICKNAME_IN_USE -> {
                    headerView?.setText(R.string.registration_nickname_in_use)
                    messageView?.setText(R.string.registration_try_different_nickname)
                }
                AuthError.INVALID_PASSWORD_RESET_CODE -> {
                    headerView?.setText(R.string.registration_invalid_code)
                    messageView?.setText(R.string.registration_invalid_code_message)
                }
                AuthError.TOO_OFTEN -> {
                    // The header is fixed, while the message below depends on the error's retry
                    // details.
                    headerView?.setText(R.string.please_try_again_later)
                    // details' retry_at is parsed as a number and taken as the epoch millis when retry is
                    // allowed. A missing, non-numeric or elapsed time falls back to the simple
                    // message.
                    messageView?.let { view ->
                        val description = state.error?.details?.let { AudioItemHelpers.asNumber(it.retryAt())?.toLong() }
                            ?.let {
                                // A retry time under a second away also yields null, which leads
                                // to the simple message.
                                formatTimeLeft(it)
                                    ?.let { res -> getString(R.string.registration_too_often, res) }
                                    ?: getString(R.string.registration_too_often_simple)
                            } ?: getString(R.string.registration_too_often_simple)
                        view.setText(description)
                    }
                }
                else -> {}
            }
        })
        builder.setView(container)
        val dialog = builder.create()
        // Must be called before the dialog is shown. Otherwise the window would reserve a title
        // area above the custom layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs for the close button, the submit button, and any other dismissal, so the error
        // state does not outlive the dialog.
        viewModel.clearState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Moving to DESTROYED makes LiveData drop the observer registered in `onCreateDialog`.
        lifecycleObserver.handleDestroy()
    }

    // Lifecycle owner for the state observer, moved along by the dialog's own callbacks.
    private class DialogLifecycleObserver : androidx.lifecycle.LifecycleOwner {

        /**
         * The registry starts at INITIALIZED, so the observer stays inactive until `handleCreate`
         * and `handleStart` are called.
         */
        private val registry = LifecycleRegistry(this)
        override fun getLifecycle(): LifecycleRegistry = registry

        fun handleDestroy() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }

        fun handlePause() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        }

        fun handleResume() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }

        fun handleStart() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        fun handleStop() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }

        fun handleCreate() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }
    }
}
