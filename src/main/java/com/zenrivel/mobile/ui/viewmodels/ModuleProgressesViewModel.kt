/*
 * Holds one module's list of progress entries, seeded from the constructor list and reloaded by
 * the module id. When a broadcast about the same module arrives, the list is patched instead of
 * reloaded. onDataChange reads the data type and bundle from the intent and passes a mapper to
 * progressState.modify. Any other data type goes to the superclass.
 */
package com.zenrivel.mobile.ui.viewmodels

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import com.zenrivel.mobile.data.KeyedItemLiveData
import com.zenrivel.mobile.data.Response
import kotlinx.coroutines.launch
import app.extras.modulesAction as action
import app.extras.moduleId as mid
import app.extras.progressObject as progress
import app.data.provider.id as progressId
import app.data.provider.ModuleItemList

class ModuleProgressesViewModel(private val moduleId: String, progresses: ModuleItemList?) : PIViewModel() {

    private val progressState = KeyedItemLiveData(this::dataProvider, progresses)

    override fun onDataChange(intent: Intent?) {
        val type = intent?.getStringExtra("data_type_extra")
        when (type) {
            "modules_data_type" -> {
                val bundle = intent?.getBundleExtra("data_bundle_extra")
                bundle?.apply {
                    // Inside apply, action and mid are read from this bundle. An unknown action or
                    // a different module id leaves the list untouched.
                    when (action) {
                        "modules_action_progress_updated" -> {
                            if (moduleId == mid) {
                                progressState.modify(ProgressUpdateMapper(bundle))
                            }
                        }

                        "modules_action_new_progress" -> {
                            if (moduleId == mid) {
                                progressState.modify(NewProgressMapper(bundle))
                            }
                        }
                    }
                }
            }

            else -> {
                super.onDataChange(intent)
            }
        }
    }

    // Replaces the entry whose progress matches the one carried by the bundle.
    private class ProgressUpdateMapper(private val bundle: Bundle) : (ModuleItemList) -> ModuleItemList {
        override fun invoke(moduleItemList: ModuleItemList): ModuleItemList {
            return moduleItemList.replaceProgress()
        }

        /**
         * Finds the first entry whose JSON id equals the bundle progress's id and overwrites that
         * slot, changing the incoming list itself. With no match (index -1) or no progress in the
         * bundle, the list comes back as it was.
         */
        private fun ModuleItemList.replaceProgress(): ModuleItemList {
            bundle.progress?.apply {
                indexOfFirst {
                    it.asJsonObject.progressId == progressId
                }.takeIf { it >= 0 }?.let { position ->
                    set(position, this)
                }
            }
            return this
        }
    }

    // Returns a copy of the list with the bundle's progress appended.
    private class NewProgressMapper(private val bundle: Bundle) : (ModuleItemList) -> ModuleItemList {
        override fun invoke(moduleItemList: ModuleItemList): ModuleItemList {
            // Builds a new list, so the input is not changed; a null progress yields a plain copy.
            return ModuleItemList().apply {
                addAll(moduleItemList)
                bundle.progress?.let { add(it) }
            }
        }
    }

    val progressLiveData: LiveData<Response<ModuleItemList>> get() = progressState

    fun syncProgresses() {
        launch {
            progressState.loadByKey(moduleId)
        }
    }
}
