/*
 * Exposes terms text and the terms acceptance result as LiveData, each backed by a lazily created
 * repository that reads from the data provider. Loads run on the view model's coroutine scope.
 */
package com.zenrivel.mobile.ui.viewmodels

import app.data.provider.AudioItem
import com.zenrivel.mobile.data.ResponseLiveData
import kotlinx.coroutines.launch

class TermsAcceptanceViewModel : PIViewModel() {

    var termsAccepted: Boolean = true

    private val contentViewModel: TermsContentViewModel by lazy {
        TermsContentViewModel(::dataProvider)
    }

    /**
     * termsAccepted is read only when this repository is first created, so changes made after that
     * don't reach it.
     */
    private val acceptanceViewModel: ComponentRepository by lazy {
        ComponentRepository(termsAccepted, ::dataProvider)
    }

    // Accessors
    val acceptance: ResponseLiveData<AudioItem>
        get() = acceptanceViewModel

    val content: ResponseLiveData<AudioItem>
        get() = contentViewModel

    // Presenter ---------------------------------------------------------------
    fun acceptTermsClick() {
        launch { acceptanceViewModel.loadComponent() }
    }

    fun loadTermsContent() {
        launch { contentViewModel.loadTerms() }
    }
}
