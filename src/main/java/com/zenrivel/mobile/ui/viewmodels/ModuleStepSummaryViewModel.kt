/*
 * Loads one module step's lookup data into a LiveData repository, running each sync on this view
 * model's coroutine scope.
 */
package com.zenrivel.mobile.ui.viewmodels

import com.zenrivel.mobile.data.TripleLookupLiveData
import kotlinx.coroutines.launch

class ModuleStepSummaryViewModel : PIViewModel() {

    val repository = TripleLookupLiveData(::dataProvider)

    fun sync(moduleId: String, stepId: String, contextId: String?) {
        launch { repository.loadTripleItem(moduleId, stepId, contextId) }
    }
}
