package com.zenrivel.mobile.ui.viewmodels

import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.data.ResponseLiveData
import app.data.provider.AudioItem

class AppLaunchUseCase(
	val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem?>() {

	suspend fun fetchModel() {
		requestData {
			// A null provider makes the request return null without calling getAppInfo.
			dataProvider()?.getAppInfo()
		}
	}

}
