/*
 * Loads one post by its key; a null key or a missing provider yields null.
 */
package com.zenrivel.mobile.ui.social

import app.dataprovider.PIDataProvider

class ProfileDataSource(private val dataProvider: () -> PIDataProvider?) : PIPageableResponseLiveData() {

    override fun fetchPage(`object`: String?) = `object`?.let { dataProvider()?.getPost(it) }
}
