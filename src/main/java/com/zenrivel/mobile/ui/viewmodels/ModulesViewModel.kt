/*
 * Keeps a paged module list in a fetcher LiveData. It loads the list on creation and again after a
 * successful child screen result. It patches progress entries in place when a data-change intent
 * arrives. Paging goes through load, which asks the fetcher for the page named by a link, while
 * syncModules calls the base class's reload. Progress updates find the module by id and either
 * append the progress or replace the entry with the same id.
 */
package com.zenrivel.mobile.ui.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider
import app.extras.moduleId
import app.extras.modulesAction
import app.extras.progressObject
import app.extras.toJsonObjectList
import app.data.provider.id
import app.data.provider.getModule
import app.data.provider.getProgressList
import com.zenrivel.mobile.ui.social.LoadableViewModel
import com.zenrivel.mobile.ui.social.PIPageableResponseLiveData
import com.zenrivel.mobile.ui.social.PageableResponse
import kotlinx.coroutines.launch

class ModulesViewModel : LoadableViewModel() {
    /**
     * Takes a function reference rather than the provider itself, so each page fetch reads the
     * current dataProvider.
     */
    private val moduleDataSource = ModuleDataFetcher(::dataProvider)

    /**
     * Must come after the fetcher field, because Kotlin runs initializers in declaration order and
     * reload needs it set.
     */
    init {
        syncModules()
    }

    override fun load(page: String?) {
        launch {
            moduleDataSource.loadNextPage(page)
        }
    }

    val modules: LiveData<PageableResponse> get() = moduleDataSource

    /** A module screen closed with a result may have changed a progress: the list is loaded again. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == android.app.Activity.RESULT_OK) syncModules()
    }

    fun syncModules() {
        launch {
            reload()
        }
    }

    override fun onDataChange(intent: Intent?) {
        // Only the modules data type is handled here; any other type, or a null intent, goes to
        // the base class.
        when (intent?.getStringExtra("data_type_extra")) {
            "modules_data_type" -> {
                intent.getBundleExtra("data_bundle_extra")?.let { bundle ->
                    when (bundle.modulesAction) {
                        "modules_action_new_progress" -> {
                            // With no module id, modify is not called; with no progress object,
                            // modify gets the value back unchanged.
                            bundle.moduleId?.let { moduleId ->
                                moduleDataSource.modify { value ->
                                    value.toJsonObjectList().firstOrNull { item -> item.getModule().id == moduleId }?.let {
                                            item ->
                                        bundle.progressObject?.let { progress ->
                                            item.getProgressList()?.add(progress)
                                        }
                                    }
                                    return@modify value
                                }
                            }
                        }
                        "modules_action_progress_updated" -> {
                            bundle.moduleId?.let { moduleId ->
                                moduleDataSource.modify { value ->
                                    value.toJsonObjectList().firstOrNull { item -> item.getModule().id == moduleId }?.let {
                                            item ->
                                        bundle.progressObject?.let { progress ->
                                            item.getProgressList()?.indexOfFirst { it.asJsonObject.id == progress.id }?.takeIf { it >= 0 }
                                                ?.also {
                                                    item.getProgressList()?.set(it, progress)
                                                }
                                        }
                                    }
                                    return@modify value
                                }
                            }
                        }
                    }
                }
            }
            else -> super.onDataChange(intent)
        }
    }

    class ModuleDataFetcher(private val dataProvider: () -> PIDataProvider?) : PIPageableResponseLiveData() {
        /**
         * The page link is passed to getSessionById as it is; a null provider gives a null page.
         */
        override fun fetchPage(nextPageLink: String?): JsonObject? {
            return dataProvider()?.getSessionById(nextPageLink)
        }
    }
}
