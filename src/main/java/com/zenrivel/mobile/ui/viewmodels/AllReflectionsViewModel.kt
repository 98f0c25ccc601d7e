/*
 * Starts loading dataSource in a coroutine on creation; call syncDays to load it again.
 */
package com.zenrivel.mobile.ui.viewmodels

import com.zenrivel.mobile.data.ResultLiveData
import kotlinx.coroutines.launch

class AllReflectionsViewModel : PIViewModel() {

	val dataSource = ResultLiveData(this::dataProvider)

	init {
		syncDays()
	}

	fun syncDays() {
		launch {
			dataSource.loadResult()
		}
	}

}
