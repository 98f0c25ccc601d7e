/*
 * Keeps the assessment screen's mode in a private LiveData set to ASSESSMENT_PREVIEW on creation,
 * and launches a coroutine that loads the report through a ReportLoader built over dataProvider.
 */
package com.zenrivel.mobile.ui.viewmodels

import androidx.lifecycle.LiveData
import com.zenrivel.mobile.data.ReportLoader
import kotlinx.coroutines.launch

internal class SaboteursAssessmentViewModel : PIViewModel() {
    class StateLiveData : LiveData<AssessmentMode>() {
        fun setState(state: AssessmentMode) {
            postValue(state)
        }
    }

    val repository = ReportLoader(::dataProvider)

    private val stateLiveData = StateLiveData()

    init {
        stateLiveData.setState(AssessmentMode.ASSESSMENT_PREVIEW)
        launch { repository.load() }
    }

}
