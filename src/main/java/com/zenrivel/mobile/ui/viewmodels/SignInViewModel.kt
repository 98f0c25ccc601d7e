/*
 * Drives an email-first sign-in, sign-up and password-reset flow as one RegistrationState that is
 * copied on every change and republished through stateLiveData. checkEmail picks the branch from
 * the server's status: not_found goes to VERIFICATION_ERROR, active to SIGN_IN, and inactive to
 * SIGN_UP with the returned code. Each network action first sets an in-progress step such as
 * CHECKING_EMAIL or SIGNING_IN, so that emitAuthError can return to the step that started it. A
 * successful sign-in, sign-up or reset then fetches the Firebase token and ends in COMPLETE. Later
 * actions read the email stored by checkEmail, so that call has to come first.
 */
package com.zenrivel.mobile.ui.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.api.ApiException
import app.data.provider.getCode
import app.data.provider.getStatus
import app.data.provider.isProfileComplete
import app.userprefs.UserPrefs
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.zenrivel.mobile.ui.viewmodels.AuthStep.*
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class SignInViewModel : PIViewModel() {
    val stateLiveData = MutableLiveData<RegistrationState>()

    /**
     * Accepts one or more word characters, hyphens or dots and nothing else, so a nickname with a
     * space fails.
     */
    private val nicknamePattern = """^[\w-.]+$""".toRegex()
    /**
     * Requires at least eight characters from letters, digits and ASCII punctuation, including at
     * least one uppercase letter, one digit and one special character; lowercase is optional, so
     * "abcdefg1!" fails for lacking an uppercase letter. Each ${'$'} puts a literal dollar sign
     * into the raw string.
     */
    private val passwordPattern = """^(?=.*[A-Z])(?=.*\d)(?=.*[!"#${'$'}%&'()*+,-./:;<=>?@\[\]^_`{|}~])[A-Za-z\d!"#${'$'}%&'()*+,-./:;<=>?@\[\]^_`{|}~]{8,}$""".toRegex()

    /**
     * The single source of truth: every update copies it, so email, code and isProfileComplete
     * carry over across step changes until they are overwritten.
     */
    private var currentState = RegistrationState()

    init {
        // Publishes the default state so that observers have a value before any action runs.
        stateLiveData.value = currentState
    }

    private fun updateSignInState(isProfileComplete: Boolean) {
        currentState = currentState.copy(
            step = SIGN_IN,
            isProfileComplete = isProfileComplete
        )
        stateLiveData.value = currentState
    }

    private fun updateSignUpState(code: String?, isProfileComplete: Boolean) {
        currentState = currentState.copy(
            step = SIGN_UP,
            code = code,
            isProfileComplete = isProfileComplete
        )
        stateLiveData.value = currentState
    }

    private fun setVerificationError() {
        currentState = currentState.copy(step = VERIFICATION_ERROR)
        stateLiveData.value = currentState
    }

    /**
     * ApiException codes map to specific AuthError values that carry the server response, so
     * "BR016" becomes TOO_OFTEN. Unknown codes and other exceptions become SOMETHING_WENT_WRONG
     * with no response, while unknown hosts and socket timeouts become NO_INTERNET_CONNECTION.
     */
    private fun handleError(e: Throwable) {
        if (e is ApiException) {
            when (e.code) {
                "BR015" -> emitAuthError(AuthErrorEvent(AuthError.INVALID_PASSWORD_RESET_CODE, e.response))
                "BR016" -> emitAuthError(AuthErrorEvent(AuthError.TOO_OFTEN, e.response))
                "FB001" -> emitAuthError(AuthErrorEvent(AuthError.INVALID_CREDENTIALS, e.response))
                "BR002" -> emitAuthError(AuthErrorEvent(AuthError.ALREADY_SIGNED_UP, e.response))
                "BR012" -> emitAuthError(AuthErrorEvent(AuthError.NICKNAME_IN_USE, e.response))
                "BR014" -> emitAuthError(AuthErrorEvent(AuthError.NOT_IN_THE_TEAM_LIST, e.response))
                "BR025" -> emitAuthError(AuthErrorEvent(AuthError.VERSION_NOT_SUPPORTED, e.response))
                else -> emitAuthError(AuthErrorEvent(AuthError.SOMETHING_WENT_WRONG))
            }
        } else if (e is UnknownHostException || e is SocketTimeoutException) {
            emitAuthError(AuthErrorEvent(AuthError.NO_INTERNET_CONNECTION))
        } else {
            emitAuthError(AuthErrorEvent(AuthError.SOMETHING_WENT_WRONG))
        }
    }

    /**
     * Runs after a successful auth call. The listener fires later, and the step becomes COMPLETE
     * whether or not the token fetch succeeded; on failure the stored token is left unchanged.
     */
    private fun saveFirebaseToken(context: Context) {
        val prefs = UserPrefs(context)
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (task.isSuccessful) {
                    prefs.firebaseToken = task.result?.token
                }
                currentState = currentState.copy(step = COMPLETE)
                stateLiveData.postValue(currentState)
            }
        })
    }

    /**
     * Reads the step from stateLiveData.value. A failure during SIGNING_UP lands on SIGN_UP and
     * one during CHECKING_EMAIL lands on INIT. A validation error raised while already on SIGN_UP
     * keeps the screen there. The error stays until clearState, resetToInit or an in-progress
     * setter clears it.
     */
    private fun emitAuthError(event: AuthErrorEvent) {
        // Return to the step from which the failed action was started
        val previousStep = when (stateLiveData.value?.step) {
            CHECKING_EMAIL -> INIT
            SIGNING_IN, SIGN_IN -> SIGN_IN
            SIGNING_UP, SIGN_UP -> SIGN_UP
            SETTING_NEW_PASSWORD, SET_NEW_PASSWORD -> SET_NEW_PASSWORD
            SENDING_CODE, SEND_CODE -> SEND_CODE
            else -> INIT
        }
        currentState = currentState.copy(step = previousStep, error = event)
        stateLiveData.value = currentState
    }

    /**
     * Stores the email that sendVerificationCode, signIn, signUp and resetPassword read later.
     */
    private fun setCheckingEmail(email: String) {
        currentState = currentState.copy(step = CHECKING_EMAIL, email = email, error = null)
        stateLiveData.value = currentState
    }

    private fun setSendingCode() {
        currentState = currentState.copy(step = SENDING_CODE, error = null)
        stateLiveData.value = currentState
    }

    private fun setSigningIn() {
        currentState = currentState.copy(step = SIGNING_IN, error = null)
        stateLiveData.value = currentState
    }

    private fun setSigningUp() {
        currentState = currentState.copy(step = SIGNING_UP, error = null)
        stateLiveData.value = currentState
    }

    /**
     * Unlike the in-progress setters, this one leaves any pending error in place.
     */
    fun setSendCodeState() {
        currentState = currentState.copy(step = SEND_CODE)
        stateLiveData.value = currentState
    }

    /**
     * With the default null, any stored code is cleared, so resetPassword then needs the code from
     * its caller.
     */
    fun setNewPassword(code: String? = null) {
        currentState = currentState.copy(step = SET_NEW_PASSWORD, code = code)
        stateLiveData.value = currentState
    }

    fun sendVerificationCode() {
        // If checkEmail never ran, this returns without changing state.
        val email = currentState.email ?: return
        setSendingCode()
        // Once the code is sent, the flow moves to the new-password step with no code stored yet;
        // the user types the emailed one.
        execute({ setNewPassword() }, ::handleError) {
            dataProvider.forgotPassword(email)
        }
    }

    fun checkEmail(email: String) {
        setCheckingEmail(email)
        execute({
            // A status other than these three leaves the step at CHECKING_EMAIL.
            when (it.getStatus()) {
                "not_found" -> setVerificationError()
                "active" -> updateSignInState(it.isProfileComplete())
                "inactive" -> updateSignUpState(it.getCode(), it.isProfileComplete())
            }
        }, ::handleError) {
            dataProvider.checkEmail(email)
        }
    }

    fun signIn(context: Context, password: String) {
        setSigningIn()
        val email = currentState.email
        if (email != null) {
            execute({ saveFirebaseToken(context) }, ::handleError) {
                dataProvider.login(email, password)
                // syncAll runs only after login returns, and only when checkEmail reported a
                // complete profile.
                if (currentState.isProfileComplete) dataProvider.syncAll()
            }
        }
    }

    fun signUp(context: Context, password: String?, nickname: String?) {
        // Validation runs before setSigningUp, so the error is emitted from the current step and
        // the screen stays there.
        if (nickname == null || !nickname.matches(nicknamePattern)) {
            emitAuthError(AuthErrorEvent(AuthError.INVALID_NICKNAME, null))
            return
        }
        if (password == null || !password.matches(passwordPattern)) {
            emitAuthError(AuthErrorEvent(AuthError.INVALID_PASSWORD, null))
            return
        }
        setSigningUp()
        val email = currentState.email
        if (email != null) {
            execute({ saveFirebaseToken(context) }, ::handleError) {
                dataProvider.signUp(email, nickname, password)
                if (currentState.isProfileComplete) dataProvider.syncAll()
            }
        }
    }

    fun resetPassword(context: Context, code: String?, password: String?) {
        // An explicit code wins; otherwise the code stored from checkEmail's inactive branch or
        // from setNewPassword is used.
        val resetCode = code ?: currentState.code
        if (resetCode == null) {
            emitAuthError(AuthErrorEvent(AuthError.INVALID_PASSWORD_RESET_CODE, null))
            return
        }
        if (password == null || !password.matches(passwordPattern)) {
            emitAuthError(AuthErrorEvent(AuthError.INVALID_PASSWORD, null))
            return
        }

        // Unlike the other in-progress setters, this one does not clear a previous error. A
        // failure here returns to SET_NEW_PASSWORD.
        currentState = currentState.copy(step = SETTING_NEW_PASSWORD)
        stateLiveData.value = currentState

        execute({ saveFirebaseToken(context) }, ::handleError) {
            dataProvider.resetPassword(currentState.email, password, resetCode)
        }
    }

    /**
     * Clears error, code and newPassword, but keeps email and isProfileComplete.
     */
    fun resetToInit() {
        currentState = currentState.copy(
            step = INIT, error = null, code = null, newPassword = null)
        stateLiveData.value = currentState
    }

    /**
     * Removes only the error, so the current step is kept.
     */
    fun clearState() {
        currentState = currentState.copy(error = null)
        stateLiveData.value = currentState
    }
}
