package com.zenrivel.mobile.data

import app.dataprovider.PIDataProvider
import core.model.content.AudioItem

internal class QueryLiveData(
    val dataProvider: () -> PIDataProvider?
) : ResponseLiveData<AudioItem>() {

    /**
     * All four arguments are nullable and go to queryItem in this order: firstName, value,
     * secondName, surname.
     */
    suspend fun loadQuery(
        firstName: String?,
        value: String?,
        secondName: String?,
        surname: String?
    ) = requestData {
        dataProvider()?.queryItem(firstName, value, secondName, surname)
    }
}
