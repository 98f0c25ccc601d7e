package com.zenrivel.mobile.ui.viewmodels

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Looks up the saboteur assessment for an email; the activity and its fragment share it.
 */
class EmailCheckViewModel : PIViewModel() {

    private val stateData = MutableLiveData(EmailCheckState.INIT)

    val state: LiveData<EmailCheckState>
        get() = stateData

    /**
     * A found assessment is stored before SUCCESS opens the result screen.
     */
    fun checkEmail(email: String) {
        // CHECKING is set before the request starts, so progress can show while it runs.
        stateData.value = EmailCheckState.CHECKING
        execute({ data ->
            userRepository.saboteursAssessment = data
            stateData.value = EmailCheckState.SUCCESS
        }, { stateData.value = EmailCheckState.ERROR }) {
            // Runs on IO. Any thrown error ends in ERROR.
            dataProvider.findUserByEmail(email)
        }
    }

    /**
     * The result screen (request code 10) closed with OK finishes the lookup; anything else starts
     * over.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes leave the state unchanged.
        if (requestCode == 10) {
            stateData.value = if (resultCode == Activity.RESULT_OK) EmailCheckState.FINISH else EmailCheckState.INIT
        }
    }
}
