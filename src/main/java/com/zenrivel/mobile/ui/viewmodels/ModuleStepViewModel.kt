/*
 * Holds two LiveData repositories for one module step, both fed from the data provider: one for
 * the step triple and one for a single component's query. sync reloads the triple, either on
 * demand or when a broadcast reports progress for this view model's contextId.
 * loadComponentContent fills the component repository.
 */
package com.zenrivel.mobile.ui.viewmodels

import android.content.Intent
import app.data.provider.AudioItem
import app.extras.modulesAction
import app.extras.progressObject
import app.data.provider.id
import com.zenrivel.mobile.data.QueryLiveData
import com.zenrivel.mobile.data.TripleQueryLiveData
import kotlinx.coroutines.launch

class ModuleStepViewModel(
    private val moduleId: String,
    private val stepId: String,
    private val contextId: String?
) : PIViewModel() {

    val repository: TripleQueryLiveData = TripleQueryLiveData(
        ::dataProvider
    )

    val componentRepository : QueryLiveData = QueryLiveData(::dataProvider)

    override fun onDataChange(i: Intent?) {
        when (i?.getStringExtra("data_type_extra")) {
            "modules_data_type" -> {
                i.getBundleExtra("data_bundle_extra")?.let { bundle ->
                    if (bundle.modulesAction == "modules_action_progress_updated") {
                        val progress = bundle.progressObject
                        val progressId = progress.id

                        // Progress for other contexts is ignored, so unrelated updates don't
                        // trigger a reload.
                        if (progressId == contextId) {
                            sync()
                        }
                    }
                }
            }
            else -> {
                // Other data types, and a null intent, fall through to the base handling.
                super.onDataChange(i)
            }
        }
    }

    fun loadComponentContent(componentId: String) {
        launch { componentRepository.loadQuery(moduleId, stepId, componentId, contextId) }
    }

    fun sync() {
        launch { repository.loadTriple(moduleId, stepId, contextId) }
    }

}
