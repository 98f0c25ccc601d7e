/*
 * Builds a ConfigLoader over the current data provider and starts loading plot statistics as soon
 * as the view model is created.
 */
package com.zenrivel.mobile.viewmodels

import com.zenrivel.mobile.data.ConfigLoader
import com.zenrivel.mobile.ui.viewmodels.PIViewModel
import kotlinx.coroutines.launch

class PlotViewModel : PIViewModel() {
    internal val dataLoader: ConfigLoader

    init {
        dataLoader = ConfigLoader { dataProvider }
        launch { dataLoader.load() }
    }

}
