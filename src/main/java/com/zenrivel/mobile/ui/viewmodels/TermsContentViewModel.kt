/*
 * A LiveData of AudioItem that loadTerms fills through requestData with the data provider's
 * profile, passing null when there is no provider.
 */
package com.zenrivel.mobile.ui.viewmodels

import app.data.provider.AudioItem
import app.dataprovider.PIDataProvider
import com.zenrivel.mobile.data.ResponseLiveData

class TermsContentViewModel(val dataProvider: () -> PIDataProvider?) : ResponseLiveData<AudioItem>() {

    suspend fun loadTerms() {
        requestData { dataProvider()?.profile }
    }
}
