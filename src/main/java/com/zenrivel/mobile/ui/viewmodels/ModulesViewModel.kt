package com.zenrivel.mobile.ui.viewmodels

import android.content.Intent
import androidx.lifecycle.LiveData
import com.google.gson.JsonObject
import app.dataprovider.PIDataProvider
import com.zenrivel.dataprovider.extras.getModuleId
import com.zenrivel.dataprovider.extras.getModulesAction
import com.zenrivel.dataprovider.extras.getProgressObject
import com.zenrivel.dataprovider.extras.jsonObjects
import com.zenrivel.dataprovider.getId
import com.zenrivel.dataprovider.getModule
import com.zenrivel.dataprovider.getProgressList
import com.zenrivel.mobile.ui.social.LoadableViewModel
import com.zenrivel.mobile.ui.social.PIPageableResponseLiveData
import com.zenrivel.mobile.ui.social.PageableResponse
import kotlinx.coroutines.launch

class ModulesViewModel : LoadableViewModel() {
    private val moduleDataSource = ModuleDataFetcher(::dataProvider)

    init {
        // Module data starts loading as soon as the view model exists.
        syncModules()
    }

    override fun load(page: String?) {
        launch {
            moduleDataSource.loadNextPage(page)
        }
    }

    val modules: LiveData<PageableResponse> get() = moduleDataSource

    fun syncModules() {
        launch {
            reload()
        }
    }

    override fun onDataChange(intent: Intent?) {
        // Only module broadcasts are handled here; any other data type goes to the base class.
        when (intent?.getStringExtra("data_type_extra")) {
            "modules_data_type" -> {
                intent.getBundleExtra("data_bundle_extra")?.let { bundle ->
                    when (bundle.getModulesAction()) {
                        "modules_action_new_progress" -> {
                            bundle.getModuleId()?.let { moduleId ->
                                moduleDataSource.modify { value ->
                                    value.jsonObjects.firstOrNull { item -> item.getModule().getId() == moduleId }?.let {
                                            item ->
                                        bundle.getProgressObject()?.let { progress ->
                                            item.getProgressList()?.add(progress)
                                        }
                                    }
                                    return@modify value
                                }
                            }
                        }
                        "modules_action_progress_updated" -> {
                            bundle.getModuleId()?.let { moduleId ->
                                moduleDataSource.modify { value ->
                                    value.jsonObjects.firstOrNull { item -> item.getModule().getId() == moduleId }?.let {
                                            item ->
                                        bundle.getProgressObject()?.let { progress ->
                                            item.getProgressList()?.indexOfFirst { it.asJsonObject.getId() == progress.getId() }?.takeIf { it >= 0 }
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
        override fun fetchPage(nextPageLink: String?): JsonObject? {
            // The next page link is passed as the session id; without a data provider the page is
            // null.
            return dataProvider()?.getSessionById(nextPageLink)
        }
    }
}
