package com.zenrivel.mobile.ui.viewmodels

import com.zenrivel.mobile.data.CompletedItemsHelper
import kotlinx.coroutines.launch

/**
 * A null moduleTitle is passed unchanged to loadPairItem.
 */
class ModuleViewModel(private val moduleId: String, private val moduleTitle: String?) : PIViewModel() {

	val moduleSyncer: CompletedItemsHelper

	init {
		syncModule()
		moduleSyncer = CompletedItemsHelper(this::dataProvider)
	}

	/**
	 * This can be called again later to reload the module's items.
	 */
	fun syncModule() {
		launch {
			moduleSyncer.loadPairItem(moduleId, moduleTitle)
		}
	}

}
