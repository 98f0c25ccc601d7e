/*
 * Holds a PairLiveData for one module and loads it by moduleId and moduleTitle at creation and on
 * each refresh call.
 */
package com.zenrivel.mobile.ui.viewmodels

import com.zenrivel.mobile.data.PairLiveData
import kotlinx.coroutines.launch

class ModuleViewModel(private val moduleId: String, private val moduleTitle: String?) : PIViewModel() {

	val response: PairLiveData

	init {
		response = PairLiveData(this::dataProvider)
		refresh()
	}

	fun refresh() {
		launch {
			response.loadPairItem(moduleId, moduleTitle)
		}
	}

}
