/*
 * Loads getModuleSteps for a name through requestData, publishing loading, result or error states;
 * a non-null initial result is published at construction.
 */
package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import app.data.provider.ModuleItemList

internal class KeyedItemLiveData(
    val dataProvider: () -> PIDataProvider?,
    initialResult: ModuleItemList?
) : ResponseLiveData<ModuleItemList>() {

    init {
        initialResult?.let(::setResult)
    }

    suspend fun loadByKey(itemName: String) = requestData {
        dataProvider()?.getModuleSteps(itemName)
    }
}
