/*
 * Drives a sign-in screen as a stream of ViewState values. signIn looks the user up by email and
 * maps the outcome to a state. submitSelection lets the screen push any state directly.
 */
package com.zenrivel.mobile.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiException
import com.zenrivel.mobile.ui.viewmodels.PIViewModel

class LoginViewModel : PIViewModel() {

    /**
     * Kept private so only this class writes states, while state hands out a read-only view.
     */
    private val stateLiveData = MutableLiveData<ViewState>()


    val state: LiveData<ViewState>
        get() = stateLiveData


    init {
        // Observers get a state before any sign-in is attempted.
        stateLiveData.value = ShareDataOffSettings(isActive = false)
    }

    fun signIn(email: String) {
        stateLiveData.value = ShareDataOnSettings(isActive = false)

        return execute(
                { data ->
                    userRepository.saboteursAssessment = data
                    // The assessment is stored before the state changes, so an observer reacting
                    // to ActiveSelection can already read it.
                    stateLiveData.value = ActiveSelection(isActive = false)
                },
                { error ->
                    when (error) {
                        is ApiException -> when (error.code) {
                            "NF013" -> {
                                // Only the API error code "NF013" leads here, and it is the one
                                // outcome with isActive true. All other errors become ErrorState.
                                stateLiveData.value = SimplePlayback(isActive = true)
                            }
                            else -> stateLiveData.value = ErrorState(error, isActive = false)
                        }
                        else -> stateLiveData.value = ErrorState(error, isActive = false)
                    }
                },
                {
                    dataProvider.findUserByEmail(email)
                }
        )
    }

    fun submitSelection(state: ViewState) {
        stateLiveData.value = state
    }
}
